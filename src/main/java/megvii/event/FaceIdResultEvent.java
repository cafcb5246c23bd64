package megvii.event;

/**
 * The face check's result as FaceIdPlugin hands it to the page (Gson): the message or result,
 * whether it succeeded, and the bizToken it was made with.
 */
public class FaceIdResultEvent {
    public String result;
    public boolean success;
    public String bizToken;

    public FaceIdResultEvent(String result, boolean success, String bizToken) {
        this.result = result;
        this.success = success;
        this.bizToken = bizToken;
    }
}
