package signin;

/**
 * Adds nothing to SignInCallbacksStub; onSignInResult is still left to subclasses.
 */
public class DefaultSignInCallbacks extends SignInCallbacksStub
{
}
