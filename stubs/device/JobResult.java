// Stand-in for the Brother scanner SDK (the outcome of a job).
package device;

public class JobResult {

    public enum Status {
        SuccessJob,
        NoDocument,
        ErrorJob
    }
}
