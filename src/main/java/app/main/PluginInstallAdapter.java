/*
 * Lists plugins that are not yet installed as rows in a dialog, and opens the store details page
 * for the row tapped. The constructor probes each plugin package and keeps only the missing ones.
 * The list is therefore fixed when the adapter is created, and installing a plugin while the
 * dialog is open does not change it. When nothing is missing, the adapter reports one row with a
 * null item. getView draws that row as a no-plugins message, and onClick ignores it.
 */
package app.main;

import license.LicenseManager;
import app.list.Views;
import app.util.IntentUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.zenvovel.util.PackageInfoUtil;

class PluginInstallAdapter extends BaseAdapter implements DialogInterface.OnClickListener {

    private final Context context;
    private final ArrayList<PluginInfo> plugins = new ArrayList<>();

    PluginInstallAdapter(Context context) {
        this.context = context;

        // The PDF and comic book plugins are offered only to users who are not premium; djvu is
        // offered to everyone. Rows keep the order pdf, comic book, djvu, minus any that are
        // installed.
        final LicenseManager licenseManager = LicenseManager.getInstance(context);
        if (!licenseManager.isPremium()) {
            addIfMissing(new PluginInfo(
                    "org.geometerplus.fbreader.plugin.pdf",
                    DrawableResourceIds.pdfPluginIcon,
                    StringRes.pdfPluginTitle,
                    StringRes.pdfPluginSummary
            ));
            addIfMissing(new PluginInfo(
                    "org.geometerplus.fbreader.plugin.comicbook",
                    DrawableResourceIds.comicBookPluginIcon,
                    StringRes.comicBookPluginTitle,
                    StringRes.comicBookPluginSummary
            ));
        }

        addIfMissing(new PluginInfo(
                "org.geometerplus.fbreader.plugin.djvu",
                DrawableResourceIds.djvuPluginIcon,
                StringRes.djvuPluginTitle,
                StringRes.djvuPluginSummary
        ));
    }

    /**
     * packageInfo throws NameNotFoundException when the package is absent, and only then is the
     * plugin added. An installed package returns early.
     */
    private void addIfMissing(PluginInfo info) {
        try {
            PackageInfoUtil.packageInfo(context, info.packageName, PackageManager.GET_ACTIVITIES);
            return;
        } catch (PackageManager.NameNotFoundException e) {
        }

        plugins.add(info);
    }

    @Override
    public final PluginInfo getItem(int position) {
        // When the list is empty, every position gives null, which stands for the placeholder row.
        return plugins.isEmpty() ? null : plugins.get(position);
    }

    @Override
    public final int getCount() {
        // Example: two missing plugins give 2 rows, and zero missing give 1 placeholder row.
        return plugins.isEmpty() ? 1 : plugins.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as it is. A new row is inflated without being attached, because
        // the list attaches it itself.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    LayoutIdResources.pluginItem,
                    parent,
                    false
            );
        }

        ImageView icon = (ImageView) Views.find(view, ViewIdResources.pluginIcon);
        TextView title = (TextView) Views.find(view, ViewIdResources.pluginTitle);
        TextView description = (TextView) Views.find(view, ViewIdResources.pluginSummary);

        final PluginInfo info = getItem(pos);
        if (info != null) {
            title.setText(info.titleRes);
            description.setText(info.summaryRes);
            icon.setImageResource(info.iconRes);
        } else {
            title.setText(StringRes.noPluginsToInstall);
            description.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped row. Tapping the placeholder finds a null item, so
        // nothing opens.
        final PluginInfo info = getItem(which);
        if (info != null) {
            IntentUtils.openMarketDetails(context, info.packageName);
        }
    }

    private static class PluginInfo {
        final String packageName;
        final int iconRes;
        final int titleRes;
        final int summaryRes;

        PluginInfo(String packageName, int iconRes, int titleRes, int summaryRes) {
            this.packageName = packageName;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.summaryRes = summaryRes;
        }
    }
}
