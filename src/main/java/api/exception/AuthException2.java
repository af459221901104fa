package api.exception;

public class AuthException2 extends Exception {
}
