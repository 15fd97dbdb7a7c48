// Stands in for the Upgrade Assistant's plan schema: one component's database schema.
package oracle.ias.update.plan;

public class PlanSchema {

  public enum DbType {
    ORACLE;

    public final String svrName = name();
  }

  private final DbType m_dbType;
  private final String m_connectString;
  private final String m_dbaName;
  private final String m_dbaPassword;
  private final String m_schemaName;

  public PlanSchema(DbType dbType, String connectString, String dbaName,
                    String dbaPassword, String schemaName) {
    m_dbType = dbType;
    m_connectString = connectString;
    m_dbaName = dbaName;
    m_dbaPassword = dbaPassword;
    m_schemaName = schemaName;
  }

  public DbType getDbType() { return m_dbType; }
  public String getConnectString() { return m_connectString; }
  public String getDBAName() { return m_dbaName; }
  public String getDBAPassword() { return m_dbaPassword; }
  public String getSchemaName() { return m_schemaName; }
}
