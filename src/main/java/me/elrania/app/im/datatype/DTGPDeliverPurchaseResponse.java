/*
 * Gson-shaped reply to delivering a purchase. It holds the error code, reason and result under
 * capitalised keys, float balances and a credit ratio, and nested Coupon and Purchase objects,
 * where Purchase holds a Product. Each nested class has its own toString, and the outer toString
 * concatenates them, so one call prints the whole tree and a null coupon or purchase shows as
 * "null".
 */
package me.elrania.app.im.datatype;

import com.google.gson.annotations.SerializedName;

public class DTGPDeliverPurchaseResponse {

	@SerializedName("ErrCode")
	public int errCode;

	@SerializedName("Reason")
	public String reason;

	@SerializedName("Result")
	public int result;

	public float balance;

	public float primaryBalance;

	
	public float viceBalance;
	
	public float creditExchangeRatio;
	
	
	/**
	 * Printed through Coupon.toString when the outer toString concatenates it.
	 */
	public Coupon coupon;	
	
	public Purchase purchase;
	
	public String couponId;
	
	public boolean duplicate;

    @Override
    public String toString() {
        return "DTGPDeliverPurchaseResponse{" +
                "errCode=" + errCode +
                ", reason='" + reason + '\'' +
                ", result=" + result +
                ", balance=" + balance +
                ", primaryBalance=" + primaryBalance +
                ", viceBalance=" + viceBalance +
                ", creditExchangeRatio=" + creditExchangeRatio +
                ", coupon=" + coupon +
                ", purchase=" + purchase +
                ", couponId='" + couponId + '\'' +
                ", duplicate=" + duplicate +
                '}';
    }

    /**
     * Plain coupon holder whose only constructor sets all four fields in declaration order, so
     * code that builds one must supply every value at once.
     */
    public static class Coupon{
		public long id;
		public int type;
		public float bonus;
		public int resultStatus;
		public Coupon(long id, int type, float bonus, int resultStatus){
			this.id = id;
			this.type = type;
			this.bonus = bonus;
			this.resultStatus = resultStatus;
		}

        @Override
        public String toString() {
            return "Coupon{" +
                    "id=" + id +
                    ", type=" + type +
                    ", bonus=" + bonus +
                    ", resultStatus=" + resultStatus +
                    '}';
        }
    }

    /**
     * Unlike Coupon and Product, Purchase has only the implicit no-argument constructor, and its
     * fields are filled by direct assignment.
     */
    public static class Purchase {
        public long callPlanId;
        public int quantity;
        public String orderId;
        public String developerPayload;
        public Product product;
        public int totalCredits;

        @Override
        public String toString() {
            return "Purchase{" +
                    "callPlanId=" + callPlanId +
                    ", quantity=" + quantity +
                    ", orderId='" + orderId + '\'' +
                    ", developerPayload='" + developerPayload + '\'' +
                    ", product=" + product +
                    ", totalCredits=" + totalCredits +
                    '}';
        }
    }

    /**
     * The constructor takes id, name, type and amount in that order; type and amount are both int,
     * so passing them swapped still compiles.
     */
    public static class Product {

        public String id;
        public String name;
        public int type;
        public int amount;

        public Product(String id, String name, int type, int amount) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.amount = amount;
        }

        @Override
        public String toString() {
            return "Product{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", type=" + type +
                    ", amount=" + amount +
                    '}';
        }
    }
}
