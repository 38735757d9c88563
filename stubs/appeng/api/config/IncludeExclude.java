// Stand-in for AE2's IncludeExclude setting values.
package appeng.api.config;

public enum IncludeExclude {
    WHITELIST, BLACKLIST
}
