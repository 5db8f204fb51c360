package ad.instance.manager;

/**
 * 基类
 */
public abstract class AdInstanceBase {
}
