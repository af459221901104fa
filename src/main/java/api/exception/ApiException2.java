package api.exception;

public class ApiException2 extends Exception {
}
