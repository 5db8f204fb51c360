package app.data.setting;

/**
 * Posted when a share to WeChat came back successfully. Carries no data.
 */
public class WeixinPostEvent {}
