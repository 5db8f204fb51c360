/*
 * Plain value holder pairing a carrier code with a per-number rate; toString gives text such as
 * "rate = 0.05 carrier = null" when no carrier is set.
 */
package app.call;

public class CarrierRate {
    public String carrier;// 运营商码
    public float rate; // 号码费率

    public String getCarrier() {
        return carrier;
    }

    public float getRate() {
        return rate;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("rate = ").append(rate).append(" carrier = ").append(carrier);
        return sb.toString();
    }
}
