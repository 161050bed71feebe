// Stand-in for Google Play services' com.google.android.gms.plus.Account (the Plus.AccountApi type).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {
    String getAccountName(GoogleApiClient client);
}
