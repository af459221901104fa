/*
 * Adds nothing to SignInCallbacksStub; concrete subclasses supply onSignInResult.
 */
package signin;

public abstract class DefaultSignInCallbacks extends SignInCallbacksStub
{
}
