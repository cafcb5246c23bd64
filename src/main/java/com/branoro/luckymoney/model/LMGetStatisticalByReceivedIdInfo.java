package com.branoro.luckymoney.model;

/** A user's sending totals for a year: how many envelopes, how much money. */
public class LMGetStatisticalByReceivedIdInfo extends LMBase {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private int quantity;
        private double totalAmount;

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public double getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }
    }
}
