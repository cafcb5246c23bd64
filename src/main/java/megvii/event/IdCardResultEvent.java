package megvii.event;

/**
 * The ID card scan's result as FaceIdPlugin hands it to the page (Gson): the card image in Base64
 * and whether the scan succeeded.
 */
public class IdCardResultEvent {
    public String idcardImg;
    public boolean success;

    public IdCardResultEvent(String idcardImg, boolean success) {
        this.idcardImg = idcardImg;
        this.success = success;
    }
}
