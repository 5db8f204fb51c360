/*
 * Keeps a process-wide key/value map. Every read and write goes through one synchronized
 * dispatcher, so each operation runs under the object's lock as a single step, including the
 * check-then-insert of setIfNotExist.
 */
package app.cache

import me.syvovik.im.core.OperateType

object CacheStore {

    private val store = HashMap<Any, Any>()

    fun contains(key: Any): Boolean = operate(OperateType.CONTAINS, key, null) as Boolean

    fun get(key: Any): Any? = getOrDefault(key, null)

    fun getOrDefault(key: Any, default: Any?): Any? {
        // PUT never stores a null value, so a null from GET means the key is absent, and the given
        // default is returned instead.
        return (operate(OperateType.GET, key, default) ?: default)
    }

    fun put(key: Any, value: Any) {
        operate(OperateType.PUT, key, value)
    }

    @Synchronized
    private fun operate(type: OperateType, key: Any, value: Any?): Any? {

        var ret: Any? = null

        when (type) {

            OperateType.GET -> ret = store.get(key)

            OperateType.PUT -> {
                if (null != value) {
                    store.put(key, value)
                }
            }

            OperateType.RMV -> ret = store.remove(key)

            OperateType.CLEAR -> store.clear()

            OperateType.CONTAINS -> ret = store.contains(key)

            // Returns true only when the key was absent. The test and the insert share one lock,
            // so when two callers race, only one of them gets true.
            OperateType.SET_IF_NOT_EXIST -> {
                val notExist = !store.contains(key)
                ret = notExist
                if (null != value && notExist) {
                    store.put(key, value)
                }
            }
        }

        return ret

    }

    fun remove(key: Any): Any? {
        return operate(OperateType.RMV, key, null)
    }

    fun setIfNotExist(key: Any, value: Any): Boolean {
        return operate(OperateType.SET_IF_NOT_EXIST, key, value) as Boolean
    }
}
