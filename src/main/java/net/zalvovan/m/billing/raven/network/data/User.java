/*
 * Plain public-field holder for a user's token, account, billing and phone values.
 */
package net.zalvovan.m.billing.raven.network.data;

public class User {
    public String token;
    public String accountSeq;
    public String billingAccount;
    public String userPhoneNumber;
}
