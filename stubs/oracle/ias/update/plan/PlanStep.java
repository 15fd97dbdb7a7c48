// Stands in for the Upgrade Assistant's plan step: a component's Oracle home and schemas.
package oracle.ias.update.plan;

import java.util.Map;

public class PlanStep {

  private final String m_oracleHome;
  private final Map<String, PlanSchema> m_schemas;

  public PlanStep(String oracleHome, Map<String, PlanSchema> schemas) {
    m_oracleHome = oracleHome;
    m_schemas = schemas;
  }

  public String getOracleHome() { return m_oracleHome; }
  public PlanSchema getSchema(String compID) { return m_schemas.get(compID); }
}
