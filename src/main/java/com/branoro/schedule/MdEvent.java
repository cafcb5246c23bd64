/*
 * Groups plain event payload types: a message, a status with a message, and a tip, plus a
 * two-value status enum. Each one is filled in through its constructor and exposes public fields
 * that can be read directly or through getters.
 */
package com.branoro.schedule;

public class MdEvent {
    /**
     * MessageEvent
     */
    public static class MessageEvent {

        public MessageEvent(String message) {
            this.message = message;
        }

        public String message;

        public String getMessage() {
            return message;
        }
    }

    /**
     * statusEvent
     */
    public static class StatusEvent {

        /**
         * Neither argument is checked, so status and message may be null.
         */
        public StatusEvent(Status status, String message) {
            this.status = status;
            this.message = message;
        }

        //status
        public MdEvent.Status status;
        //message
        public String message;

        public String getMessage() {
            return message;
        }

        public Status getStatus() {
            return status;
        }
    }

    /**
     * tipEvent
     */
    public static class TipEvent {

        /**
         * The tip is stored as given, including null.
         */
        public TipEvent(String tip) {
            this.tip = tip;
        }

        //tip
        public String tip;

        public String getTip() {
            return tip;
        }
    }


    /**
     * status code
     */
    public enum Status {
        /**
         * Only two outcomes exist, so a StatusEvent is either Success or Fail.
         */
        Success,
        Fail
    }
}
