/*
 * Source-retained annotation grouping int setting-type codes: -1 for unknown, 100–102 otherwise.
 */
package vlive.itap.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TypeUpdateSetting {
    int UNKNOWN = -1;
    int CCCD = 100;
    int EMAIL = 101;
    int BIRTH_DAY = 102;
}
