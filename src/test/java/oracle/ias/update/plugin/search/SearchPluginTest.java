/*
 * Tests the search plug-in's examine and upgrade against an in-memory H2 database, seeded from
 * stubs/registry.sql, that is separate for each test instance. Each test builds a plug-in whose
 * plan step maps "SEARCH" to the DEV_SEARCH schema on that database. It then checks the returned
 * status and reads back the registry row and the EQ_UPGRADE table that the scripts insert into.
 */
package oracle.ias.update.plugin.search;

import static org.junit.Assert.assertEquals;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;

import oracle.ias.update.plan.PlanSchema;
import oracle.ias.update.plan.PlanStep;
import oracle.ias.update.plugin.UpgradePlugin.PluginStatus;

import org.junit.Test;

public class SearchPluginTest {

  /**
   * Joins version and status into one string such as "11.2.2.0.0 VALID"; value() reads only the
   * first row.
   */
  private static final String REGISTRY = "SELECT VERSION || ' ' || STATUS FROM SCHEMA_VERSION_REGISTRY";
  /**
   * LISTAGG orders the script-and-arguments entries by RUN, so the asserted string also fixes the
   * order in which the scripts ran.
   */
  private static final String SCRIPTS_RUN =
      "SELECT LISTAGG(SCRIPT || ' ' || ARGS, ', ') WITHIN GROUP (ORDER BY RUN) FROM EQ_UPGRADE";
  private static int s_databases;

  /**
   * The counter gives each instance its own database name, and JUnit 4 makes a new instance per
   * test method. DB_CLOSE_DELAY=-1 keeps the database alive after connections close, so the
   * plug-in's own connections see this data.
   */
  private final String m_url = "jdbc:h2:mem:ua" + s_databases++ + ";DB_CLOSE_DELAY=-1";
  private final Statement m_sql;

  public SearchPluginTest() throws SQLException {
    m_sql = DriverManager.getConnection(m_url, "sys", "sys").createStatement();
    // The path is relative, so the tests need a working directory in which stubs/ resolves.
    m_sql.execute("RUNSCRIPT FROM 'stubs/registry.sql'");
  }

  private SearchPlugin plugin() {
    PlanSchema schema = new PlanSchema(PlanSchema.DbType.ORACLE, m_url, "sys", "sys", "DEV_SEARCH");
    return new SearchPlugin(new PlanStep("stubs/home", Collections.singletonMap("SEARCH", schema)));
  }

  private String value(String query) throws SQLException {
    ResultSet rs = m_sql.executeQuery(query);
    // next() is not checked, so an empty result makes getString throw.
    rs.next();
    return rs.getString(1);
  }

  @Test
  public void examinesThenUpgradesSearchSchema() throws Exception {
    SearchPlugin plugin = plugin();
    assertEquals(PluginStatus.SUCCESS, plugin.examine());
    assertEquals(PluginStatus.SUCCESS, plugin.upgrade());
    assertEquals("11.2.2.0.0 VALID", value(REGISTRY));
    // Only the first script gets the admin folder under the Oracle home as an extra argument.
    assertEquals("eq0upgrade.sql DEV_SEARCH stubs/home/search/admin/, reloadPkg.sql DEV_SEARCH, "
                 + "eq0upgrade_end.sql DEV_SEARCH", value(SCRIPTS_RUN));
    // The registry now holds the new version, so examining again reports it as done.
    assertEquals(PluginStatus.ALREADY_UPGRADED, plugin.examine());
  }

  @Test
  public void refusesUnknownStatusOrVersion() throws Exception {
    m_sql.execute("UPDATE SCHEMA_VERSION_REGISTRY SET STATUS = 'INVALID'");
    assertEquals(PluginStatus.FAILURE, plugin().examine());
    // An older version with VALID status is also refused, and the row stays unchanged.
    m_sql.execute("UPDATE SCHEMA_VERSION_REGISTRY SET VERSION = '11.1.1.0.0', STATUS = 'VALID'");
    assertEquals(PluginStatus.FAILURE, plugin().upgrade());
    assertEquals("11.1.1.0.0 VALID", value(REGISTRY));
  }

  @Test
  public void stopsAtFailingScriptAndAllowsRetry() throws Exception {
    // reloadPkg.sql's row breaks this table's check, so that script fails
    m_sql.execute("CREATE TABLE EQ_UPGRADE(RUN INT AUTO_INCREMENT PRIMARY KEY, "
                  + "SCRIPT VARCHAR(30) CHECK (SCRIPT <> 'reloadPkg.sql'), ARGS VARCHAR(4000))");
    SearchPlugin plugin = plugin();
    assertEquals(PluginStatus.FAILURE, plugin.upgrade());
    // The run stops at the second script, so only the first is logged, and the registry keeps the
    // old version with UPGRADING.
    assertEquals("eq0upgrade.sql DEV_SEARCH stubs/home/search/admin/", value(SCRIPTS_RUN));
    assertEquals("11.2.1.0.0 UPGRADING", value(REGISTRY));
    // Examine accepts the UPGRADING status, which lets a failed upgrade be retried.
    assertEquals(PluginStatus.SUCCESS, plugin.examine());
  }
}
