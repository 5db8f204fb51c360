package app.restcall;

public class AntiFraudResponseAndroidDecoder {
}
