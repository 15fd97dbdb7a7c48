/*
 * Upgrades the SEARCH component schema as one step of an upgrade plan. Both examine() and
 * upgrade() read the component's version and status from the registry through checkStatus.
 * checkStatus accepts versions 11.2.1.0.0 and 11.2.2.0.0 in VALID or UPGRADING state, and it
 * reports ALREADY_UPGRADED for a VALID 11.2.2.0.0. upgrade() marks the component as upgrading and
 * then runs three SQL scripts in order from the search admin directory of the component Oracle
 * home. Only when every script succeeds does it record version 11.2.2.0.0 and VALID status.
 */
package oracle.ias.update.plugin.search;

import java.io.File;
import java.util.ArrayList;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.update.plan.PlanSchema;
import oracle.ias.update.plan.PlanStep;
import oracle.ias.update.plugin.UpgradePlugin;
import oracle.ias.version.SchemaVersion;

public class SearchPlugin extends UpgradePlugin {

  /**
   * Serves as both the component ID for registry calls and the key for schema, connection and DBA
   * credential lookups.
   */
  private static String SCHEMA_NAME_TAG = "SEARCH";
  private static final String SES_VERSION_1121 = "11.2.1.0.0";
  private static final String SES_VERSION_1122 = "11.2.2.0.0";
  private static final String VALID_STATUS    = "VALID";
  private static final String UPGRADING_STATUS    = "UPGRADING";
    private static final String EQ_PLUGIN_INIT_SQL = "eq0upgrade.sql";
    private static final String EQ_RELOAD_SQL = "reloadPkg.sql";
    private static final String EQ_PLUGIN_END_SQL = "eq0upgrade_end.sql";
  
  public SearchPlugin(PlanStep s) {
    super(s);
      
  }

  /**
   * Checks whether the Search schema is in a state that can be upgraded.
   **/

  public PluginStatus examine() {

    final String compID =  SearchPlugin.SCHEMA_NAME_TAG;

    try {
      // Any exception while opening the DBA connection becomes FAILURE; checkStatus catches its
      // own exceptions.
      SchemaVersion sver = new SchemaVersion(getDBAConnection(compID));
      
      return checkStatus(compID,sver);

    } catch (Exception excp) {
      excp.printStackTrace();
      return PluginStatus.FAILURE;
    }
    
  }

    public PluginStatus upgrade() {

      final String compID =  SearchPlugin.SCHEMA_NAME_TAG;
      try {
         String connectString = getConnectionString(compID);
         String searchSchema = getSchemaName(SearchPlugin.SCHEMA_NAME_TAG);
         String searchOracleHome = getComponentOracleHome();
         SchemaVersion sver = new SchemaVersion(getDBAConnection(SearchPlugin.SCHEMA_NAME_TAG));

         boolean isUpgradeSuccessful = false;
         
         //extrapolate registry namespace from schema name
         sver.setMRCNamespace(sver.getMRCNamespaceForSchema(searchSchema));

         setProgressPercent(10);
         // Any result other than SUCCESS, including ALREADY_UPGRADED, is returned before the
         // registry or schema is changed.
         PluginStatus status = checkStatus(compID,sver);
         if (status != PluginStatus.SUCCESS) return status;

         // Marks the component UPGRADING before any script runs. If a script then fails, it stays
         // in that state, which checkStatus still accepts, so a later run is not blocked.
         sver.setComponentUpgrading(compID,searchSchema);
         setProgressPercent(25);

         //Upgrade Search schema
         m_logger.log(ODLLevel.TRACE,  "About to upgrade Search Schema");
         isUpgradeSuccessful = upgradeSearch(connectString,
                                             getDatabaseTypeEnum(SearchPlugin.SCHEMA_NAME_TAG),
                                             getDBAName(SearchPlugin.SCHEMA_NAME_TAG), 
                                             getDBAPassword(SearchPlugin.SCHEMA_NAME_TAG),
                                             searchSchema, 
                                             searchOracleHome);
         setProgressPercent(90);
         
         if (isUpgradeSuccessful) {
           
           // The target version is written first, and the component is then marked VALID. This
           // makes checkStatus report ALREADY_UPGRADED on any later run.
           sver.setComponentUpgraded(compID, SES_VERSION_1122);
           m_logger.log(ODLLevel.NOTIFICATION, "SEARCH_UPGRADED");
           
           sver.setComponentValid(compID);
           m_logger.log(ODLLevel.NOTIFICATION, "SEARCH_UPGRADE_VALID");
           
           setProgressPercent(100);
           return PluginStatus.SUCCESS;
         } else {
           
           m_logger.log(ODLLevel.ERROR,   "SEARCH_UPGRADE_FAILED");
           
           setProgressPercent(100);
           return PluginStatus.FAILURE;
         }
         
       } catch (Exception e) {
         // The message text is logged first, then the exception itself. Progress is still driven
         // to 100 so the plan sees the step finish.
         m_logger.log(ODLLevel.INCIDENT_ERROR, "SEARCH_UPGRADE_ERROR", new Object[]{e.toString()});
         m_logger.log(ODLLevel.INCIDENT_ERROR, "SEARCH_UPGRADE_ERROR", e);
         setProgressPercent(100);
         return PluginStatus.FAILURE;
       }
     }

    private boolean upgradeSearch(String connectString,
                                  PlanSchema.DbType dbType,
                                  String dba,
                                  String dbaPassword,
                                  String searchSchema,
                                  String oracleHome) {

      boolean success = true;

      
      ArrayList<String> upgradeScripts = getAbsoluteScriptNames(dbType.svrName,
                                                                oracleHome,
                                                                searchSchema);

      for (String upgradeScript : upgradeScripts) {
          // Progress is set by matching the script file name anywhere in the command string. For
          // example, the init script gives 30, the reload script 50 and the end script 90. This
          // matters because the earlier steps left progress at 25.
          if (upgradeScript.contains(EQ_PLUGIN_INIT_SQL))
              setProgressPercent(30);
          else if (upgradeScript.contains(EQ_RELOAD_SQL))
              setProgressPercent(50);
          else if (upgradeScript.contains(EQ_PLUGIN_END_SQL))
              setProgressPercent(90);
          
        success = executeJDBCEngineScript(dbType,
                                          connectString,
                                          dba, 
                                          dbaPassword,
                                          upgradeScript);
        
        // Stops at the first failing script, so the later scripts never run and false is returned.
        if (!success) {
          break;
        }
      }
      return success;
    }
    
    private PluginStatus checkStatus(String compID,SchemaVersion sver) {
      
        try {
        sver.setMRCNamespace(sver.getMRCNamespaceForSchema(getSchemaName(compID)));
        
        String versionString = sver.getVersionFromRegistry(compID);
        String statusString  = sver.getStatusFromRegistry(compID);
        
        // A null status or version throws and ends up as FAILURE in the catch. For example,
        // 11.2.2.0.0 with UPGRADING passes as SUCCESS and allows a rerun after a partial upgrade.
        // 11.2.1.0.0 with VALID also passes, while 11.1.x with VALID fails.
        if(!statusString.equals(VALID_STATUS) && !statusString.equals(UPGRADING_STATUS)){
          
          m_logger.log(ODLLevel.NOTIFICATION,"SEARCH_INVALID_STATUS");
          return PluginStatus.FAILURE;
          
        }else if(versionString.equals(SES_VERSION_1122) && statusString.equals(VALID_STATUS)){

          m_logger.log(ODLLevel.NOTIFICATION, "SEARCH_ALREADY_UPGRADED", SES_VERSION_1122);
          return PluginStatus.ALREADY_UPGRADED;
          
        }else if(versionString.equals(SES_VERSION_1121) ||
                 versionString.equals(SES_VERSION_1122)) {
          // supported source version, upgrade may proceed
        }else{
          m_logger.log(ODLLevel.NOTIFICATION,"SEARCH_INVALID_SCHEMA_VERSION",versionString);
          return PluginStatus.FAILURE;
        }
        
        }catch (Exception e) {
            // Registry lookup errors are reported as FAILURE without being logged.
            return PluginStatus.FAILURE;
        }

        return PluginStatus.SUCCESS;
    }
    

    private ArrayList<String> getAbsoluteScriptNames(String dbType,String oracleHome, String schemaUser) {

        // Builds <oracleHome>/search/admin/ with a trailing separator, which is used both as the
        // script prefix and as an argument.
        StringBuffer buf = new StringBuffer(oracleHome);
        buf.append(File.separator);
        buf.append("search").append(File.separator);
        buf.append("admin").append(File.separator);

        ArrayList<String> scripts = new ArrayList< String>();
        // Each entry is a script path followed by space-separated arguments, in the fixed order
        // init, reload, end. For example, with home /u01/oh and user SEARCHSYS, the first entry is
        // "/u01/oh/search/admin/eq0upgrade.sql SEARCHSYS /u01/oh/search/admin/".
        scripts.add(buf.toString() + EQ_PLUGIN_INIT_SQL +
                    " "+schemaUser+" "+buf.toString());

        // The reload and end scripts take only the schema user as an argument.
        scripts.add(buf.toString() + EQ_RELOAD_SQL  +
                    " "+schemaUser);

        scripts.add(buf.toString() + EQ_PLUGIN_END_SQL +
                    " "+schemaUser);


        return scripts;
    }
    
}
