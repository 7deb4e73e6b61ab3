/* Stand-in for com.andrognito.patternlockview's utilities (see PatternLockView). */
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {
    /** The dots' ids in the order they were drawn, such as "048" for the diagonal from the top left. */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) builder.append(dot.getId());
        return builder.toString();
    }
}
