package com.lanviza.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's accounts, whose names are the testers' e-mail addresses.
 */
public class AccountUtils {

    /**
     * A null manager counts as having no account, so callers need no null check of their own.
     */
    public static boolean hasAccount(AccountManager manager) {
        return manager != null && manager.getAccounts().length > 0;
    }

    /**
     * Names of the accounts of that type, or of all accounts when type is null.
     */
    public static List<String> getAccountsByType(Context context, String type) {
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = type == null ? manager.getAccounts() : manager.getAccountsByType(type);
        // The list follows the manager's order. It is empty, never null, when there are no
        // accounts.
        List<String> names = new ArrayList<String>();
        for (Account account : accounts) {
            names.add(account.name);
        }
        return names;
    }
}
