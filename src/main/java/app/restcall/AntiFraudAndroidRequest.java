package app.restcall;

public class AntiFraudAndroidRequest {
}
