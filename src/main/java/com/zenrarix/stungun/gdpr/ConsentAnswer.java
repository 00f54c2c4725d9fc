/*
 * Integer codes for a user's GDPR consent state, plus a name for each code used in log output; any
 * value outside the four codes is described as "null".
 */
package com.zenrarix.stungun.gdpr;

public class ConsentAnswer {
    public static final int UNKNOWN = -1;
    public static final int EXPLICITY_YES = 0;
    public static final int EXPLICITY_NO = 1;
    public static final int NONE_EU_USER = 2;

    public static String describeConsent(int consent) {
        switch (consent) {
            case UNKNOWN:
                return "UNKNOWN";
            case EXPLICITY_YES:
                return "EXPLICITY_YES";
            case EXPLICITY_NO:
                return "EXPLICITY_NO";
            case NONE_EU_USER:
                return "NONE_EU_USER";
        }
        return "null";
    }

}
