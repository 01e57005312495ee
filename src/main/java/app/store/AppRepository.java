/*
 * Builds the store list in three passes. It reads the apps table into AppInfo records, fills
 * titles and descriptions from the appsdata table by package, then emits the records group by
 * group with a header before the first app of each group. readTable splits the lines and skips
 * comments, and field turns missing or blank columns into null.
 */
package app.store;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The maker's apps, read from two raw text resources: "apps" (one app a line: package, group,
 * Amazon, iTunes, Windows, macOS and Windows Phone ids, web page, pinned, preview image) and
 * "appsdata" (package, title, description). Fields are separated by '|'; lines starting with '#'
 * are comments. Each group with apps gets a coloured header row before them.
 */
final class AppRepository {

    /**
     * Group ids 1 to 4, by index.
     */
    private static final int[] groupNames = {0, StringIds.apps, StringIds.cardgames, StringIds.health_fitness, StringIds.games};
    /**
     * Indexed by group id like groupNames; entry 0 is never read, since headers need a group above
     * 0.
     */
    private static final int[] groupColors = {0, 0xFF1565C0, 0xFF2E7D32, 0xFFC62828, 0xFF6A1B9A};
    private static final int[] defaultOrder = {1, 2, 3, 4};

    /**
     * Headers and apps, in display order. apps is the same list, read at the same positions.
     */
    final ArrayList<AppInfo> items = new ArrayList<>();
    /**
     * An alias, not a copy: clearing or filling items changes apps too.
     */
    final ArrayList<AppInfo> apps = items;

    /**
     * Reloads the list, with the groups in groupOrder (or by group id when it is null).
     */
    void load(Context context, int storeType, int[] groupOrder) {
        items.clear();
        Resources res = context.getResources();
        ArrayList<AppInfo> all = new ArrayList<>();
        HashMap<String, AppInfo> byPackage = new HashMap<>();
        for (String[] f : readTable(res, AppResIds.apps)) {
            AppInfo ai = new AppInfo();
            ai.packageId = f[0];
            // A row with fewer than two fields, or a group that is not an integer, throws and
            // stops the load.
            ai.groupId = Integer.parseInt(f[1]);
            ai.amazonId = field(f, 2);
            ai.itunesId = field(f, 3);
            ai.windowsId = field(f, 4);
            ai.macId = field(f, 5);
            ai.windowsPhoneId = field(f, 6);
            ai.url = field(f, 7);
            ai.pinned = "1".equals(field(f, 8));
            String preview = field(f, 9);
            // A blank preview gives -1, and a name with no drawable gives 0 from getIdentifier;
            // iconRes becomes 0 in both cases.
            ai.previewRes = preview == null ? -1 : res.getIdentifier(preview, "drawable", context.getPackageName());
            ai.iconRes = Math.max(ai.previewRes, 0);
            all.add(ai);
            // A repeated package keeps both records in all, but appsdata reaches only the later
            // one.
            byPackage.put(ai.packageId, ai);
        }
        for (String[] f : readTable(res, AppResIds.appsdata)) {
            AppInfo ai = byPackage.get(f[0]);
            if (ai != null) {
                ai.title = field(f, 1);
                ai.description = field(f, 2);
            }
        }
        // Each group scans every app, so an app whose group is not in the order is never listed;
        // e.g. group 5 with the default order.
        for (int group : groupOrder != null ? groupOrder : defaultOrder) {
            AppInfo header = null;
            for (AppInfo ai : all) {
                if (ai.groupId != group) continue;
                // The header is made on the first matching app, so empty groups get none; ids
                // outside 1 to 4 that appear in groupOrder are listed without a header.
                if (header == null && group > 0 && group < groupNames.length) {
                    header = new AppInfo(context.getString(groupNames[group]));
                    header.headerColor = groupColors[group];
                    header.groupId = group;
                    items.add(header);
                }
                items.add(ai);
            }
        }
    }

    private static String field(String[] f, int i) {
        return i < f.length && !f[i].isEmpty() ? f[i] : null;
    }

    private static ArrayList<String[]> readTable(Resources res, int rawId) {
        ArrayList<String[]> rows = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(res.openRawResource(rawId), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    // The limit -1 keeps trailing empty fields, so column positions hold; e.g.
                    // "a|1||" splits into four fields.
                    rows.add(line.split("\\|", -1));
                }
            }
        } catch (IOException e) {
            // On a read error the rows gathered so far are still returned.
            e.printStackTrace();
        }
        return rows;
    }
}
