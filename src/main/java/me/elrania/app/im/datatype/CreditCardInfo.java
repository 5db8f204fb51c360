package me.elrania.app.im.datatype;

import java.io.Serializable;

/**
 * A credit card the user entered for international top-up; passed between activities in an Intent.
 */
public class CreditCardInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String cardNumber;
    private String cvvCvc;
    /** month, year */
    private String[] expiration;
    private String cardholderName;
    private String cardholderAddress;
    private String postCode;
    private String country;
    private int cardType;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCvvCvc() {
        return cvvCvc;
    }

    public void setCvvCvc(String cvvCvc) {
        this.cvvCvc = cvvCvc;
    }

    public String[] getExpiration() {
        return expiration;
    }

    public void setExpiration(String[] expiration) {
        this.expiration = expiration;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public String getCardholderAddress() {
        return cardholderAddress;
    }

    public void setCardholderAddress(String cardholderAddress) {
        this.cardholderAddress = cardholderAddress;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }
}
