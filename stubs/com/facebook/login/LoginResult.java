// Stand-in for the Facebook SDK: never made, as log-in is refused.
package com.facebook.login;

/**
 * Carries nothing, unlike the SDK's result, which holds the new access token.
 */
public class LoginResult {
}
