package api.exception;

public class ApiStatusException extends ApiException {
}
