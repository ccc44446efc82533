/*
 * Shared names for the skin plugin's preference file and its keys, plus the sx: prefix and an
 * empty-string constant.
 */
package skin.config;

public class SkinPluginConfig {
    public final static String PREF_NAME = "skin_plugin_pref";
    public final static String KEY_PLUGIN_PATH = "key_plugin_path";
    public final static String KEY_PLUGIN_PKG = "key_plugin_pkg";
    public final static String KEY_PLUGIN_SUFFIX = "key_plugin_suffix";
    public final static String KEY_PLUGIN_SUFFIX_LAST = "key_plugin_suffix_last";
    public final static String SX_PREFIX = "sx:";
    public final static String EMPTY = "";
}
