package api.exception;

public class AuthException3 extends Exception {
}
