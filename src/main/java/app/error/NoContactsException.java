package app.error;

/**
 * The account has no contacts with an e-mail address to invite.
 */
public class NoContactsException extends Exception {
}
