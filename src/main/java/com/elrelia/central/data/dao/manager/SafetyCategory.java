/*
 * Links one category type to the safety level assigned to it. Both values are final and set in the
 * constructor.
 */
package com.elrelia.central.data.dao.manager;

import com.elrelia.central.data.dao.CategoryType;
import com.elrelia.central.data.dao.SafetyLevel;

public class SafetyCategory {
    private final CategoryType categoryType;
    private final SafetyLevel safetyLevel;

    public SafetyCategory(CategoryType categoryType, SafetyLevel safetyLevel) {
        this.categoryType = categoryType;
        this.safetyLevel = safetyLevel;
    }

    public CategoryType getCategoryType() {
        return categoryType;
    }

    public SafetyLevel getSafetyLevel() {
        return safetyLevel;
    }
}
