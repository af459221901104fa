package upload;

/**
 * A card upload failed. Declared by the service calls together with the api.exception family.
 */
public class UploadException extends Exception {
}
