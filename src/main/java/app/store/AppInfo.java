package app.store;

@SuppressWarnings("ClassWithTooManyFields")
public final class AppInfo {

    public String title;
    public String category;
    public String description;
    public String url;
    public int iconRes;
    public final int viewType;
    public int groupId;
    public int previewRes;

    public int headerColor;
    public boolean pinned;
    public boolean checked;
    public boolean visible;
    public int sortOrder;

    public String packageId; // id of the app on Google Play
    public String amazonId;  // id of the app on the Amazon store
    public String itunesId;  // id of the app on the iOS App Store
    public String windowsId; // id of the app on the Windows store
    public String macId;    // id of the app on the Mac App Store
    public String windowsPhoneId; // id of the app on the Windows Phone store

    public AppInfo() {
        this.viewType = 1;
        this.pinned = false;
        this.visible = true;
        this.headerColor = -1;
    }

    final boolean isHeader() {
        return viewType == 0;
    }

    // Creates a group header.
    AppInfo(final String title) {
        this.visible = true;
        this.title = title;
        this.description = this.category = this.packageId = this.amazonId =
                this.itunesId = this.windowsId = this.url = this.windowsPhoneId = null;
        this.headerColor = this.iconRes = this.groupId = this.previewRes = -1;
        this.viewType = 0;
    }
}
