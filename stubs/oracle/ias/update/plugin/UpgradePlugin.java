// Stands in for the Upgrade Assistant's plug-in base class.
package oracle.ias.update.plugin;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.update.plan.PlanSchema;
import oracle.ias.update.plan.PlanStep;

public abstract class UpgradePlugin {

  public enum PluginStatus { SUCCESS, FAILURE, ALREADY_UPGRADED }

  protected Logger m_logger = Logger.getLogger(getClass().getName());
  private final PlanStep m_step;

  public UpgradePlugin(PlanStep step) {
    m_step = step;
  }

  public abstract PluginStatus examine();

  public abstract PluginStatus upgrade();

  protected String getSchemaName(String compID) {
    return m_step.getSchema(compID).getSchemaName();
  }

  protected String getConnectionString(String compID) {
    return m_step.getSchema(compID).getConnectString();
  }

  protected PlanSchema.DbType getDatabaseTypeEnum(String compID) {
    return m_step.getSchema(compID).getDbType();
  }

  protected String getDBAName(String compID) {
    return m_step.getSchema(compID).getDBAName();
  }

  protected String getDBAPassword(String compID) {
    return m_step.getSchema(compID).getDBAPassword();
  }

  protected String getComponentOracleHome() {
    return m_step.getOracleHome();
  }

  protected Connection getDBAConnection(String compID) throws SQLException {
    return DriverManager.getConnection(getConnectionString(compID),
                                       getDBAName(compID), getDBAPassword(compID));
  }

  protected void setProgressPercent(int percent) {
    System.out.println(percent + "%");
  }

  /** script: a path, then the arguments that take the places of &1, &2, ... */
  protected boolean executeJDBCEngineScript(PlanSchema.DbType dbType, String connectString,
                                            String dba, String dbaPassword, String script) {
    String[] words = script.split(" ");
    try (Connection conn = DriverManager.getConnection(connectString, dba, dbaPassword);
         Statement stmt = conn.createStatement()) {
      String sql = new String(Files.readAllBytes(Paths.get(words[0])));
      for (int i = words.length - 1; i > 0; i--) {
        sql = sql.replace("&" + i, words[i]);
      }
      for (String statement : sql.split(";")) {
        if (!statement.trim().isEmpty()) {
          stmt.execute(statement);
        }
      }
      return true;
    } catch (Exception e) {
      m_logger.log(ODLLevel.ERROR, "Script " + words[0] + " failed", e);
      return false;
    }
  }
}
