/*
 * One deferred property change: ComplexPropertyRouter wraps each element-level service call in a
 * PropertyAction, so that the call, and the data conversion inside it, runs only after the element
 * key has been checked. It declares no checked exception; anything it throws reaches route's catch
 * blocks unchanged.
 */
package kd.bos.designer.property.setting;

/**
 * 延迟执行的属性设置动作
 */
@FunctionalInterface
interface PropertyAction {

    /**
     * 执行属性设置。
     *
     * @return 设置结果
     */
    PropertyResult execute();
}
