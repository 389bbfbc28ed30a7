package drawer;

/**
 * One promoted app in the More tab, from a remote config entry {title, packageName, subtitle,
 * iconURL}.
 */
public class MapwayDrawerItem {
    public String title;
    public String packageName;
    public String subtitle;
    public String iconUrl;
}
