// Stands in for the schema version registry API.
package oracle.ias.version;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SchemaVersion {

  private static final String IN_NAMESPACE = " WHERE COMP_ID = ? AND MRC_NAME = ?";

  private final Connection m_conn;
  private String m_namespace;

  public SchemaVersion(Connection conn) {
    m_conn = conn;
  }

  public String getMRCNamespaceForSchema(String schema) throws SQLException {
    return run("SELECT MRC_NAME FROM SCHEMA_VERSION_REGISTRY WHERE OWNER = ?", schema);
  }

  public void setMRCNamespace(String namespace) {
    m_namespace = namespace;
  }

  public String getVersionFromRegistry(String compID) throws SQLException {
    return run("SELECT VERSION FROM SCHEMA_VERSION_REGISTRY" + IN_NAMESPACE, compID, m_namespace);
  }

  public String getStatusFromRegistry(String compID) throws SQLException {
    return run("SELECT STATUS FROM SCHEMA_VERSION_REGISTRY" + IN_NAMESPACE, compID, m_namespace);
  }

  public void setComponentUpgrading(String compID, String schema) throws SQLException {
    run("UPDATE SCHEMA_VERSION_REGISTRY SET STATUS = 'UPGRADING' WHERE COMP_ID = ? AND OWNER = ?",
        compID, schema);
  }

  public void setComponentUpgraded(String compID, String version) throws SQLException {
    run("UPDATE SCHEMA_VERSION_REGISTRY SET VERSION = ?, STATUS = 'UPGRADED'" + IN_NAMESPACE,
        version, compID, m_namespace);
  }

  public void setComponentValid(String compID) throws SQLException {
    run("UPDATE SCHEMA_VERSION_REGISTRY SET STATUS = 'VALID'" + IN_NAMESPACE, compID, m_namespace);
  }

  private String run(String sql, String... params) throws SQLException {
    try (PreparedStatement stmt = m_conn.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        stmt.setString(i + 1, params[i]);
      }
      if (!stmt.execute()) {
        return null;
      }
      ResultSet rs = stmt.getResultSet();
      return rs.next() ? rs.getString(1) : null;
    }
  }
}
