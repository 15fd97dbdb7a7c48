// Stands in for the Upgrade Assistant. args: Oracle home, JDBC URL, DBA name, DBA password, Search schema.
package oracle.ias.update;

import java.util.Collections;

import oracle.ias.update.plan.PlanSchema;
import oracle.ias.update.plan.PlanStep;
import oracle.ias.update.plugin.UpgradePlugin.PluginStatus;
import oracle.ias.update.plugin.search.SearchPlugin;

public class UpgradeAssistant {

  public static void main(String[] args) {
    PlanSchema schema = new PlanSchema(PlanSchema.DbType.ORACLE, args[1], args[2], args[3], args[4]);
    SearchPlugin plugin = new SearchPlugin(
        new PlanStep(args[0], Collections.singletonMap("SEARCH", schema)));
    PluginStatus status = plugin.examine();
    System.out.println("examine: " + status);
    if (status == PluginStatus.SUCCESS) {
      System.out.println("upgrade: " + plugin.upgrade());
    }
  }
}
