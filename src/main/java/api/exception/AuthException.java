package api.exception;

public class AuthException extends Exception {
}
