package app.restcall;

public class SendLoveEncoder {
}
