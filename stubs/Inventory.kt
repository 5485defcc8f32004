// Stand-in for the Bukkit API: slots 0-35 storage, 36-39 boots to helmet, 40 off-hand.
package org.bukkit.inventory

import org.bukkit.Material

class ItemStack(val type: Material, var amount: Int) {
    fun clone() = ItemStack(type, amount)
}

class PlayerInventory {
    private val slots = arrayOfNulls<ItemStack>(41)
    val size = slots.size
    var boots get() = slots[36]; set(item) = setItem(36, item)
    var leggings get() = slots[37]; set(item) = setItem(37, item)
    var chestplate get() = slots[38]; set(item) = setItem(38, item)
    var helmet get() = slots[39]; set(item) = setItem(39, item)

    fun getItem(index: Int) = slots[index]

    fun setItem(index: Int, item: ItemStack?) {
        slots[index] = item?.takeUnless { it.type.isAir }?.clone()
    }

    fun setItemInOffHand(item: ItemStack?) = setItem(40, item)

    // Tops up stacks of the material, then fills empty storage slots.
    fun addItem(item: ItemStack) = move(item, (0..35).sortedBy { slots[it] == null }, 1)

    fun removeItem(item: ItemStack) = move(item, slots.indices, -1)

    // Adds to (sign 1) or takes from (sign -1) stacks of the material; returns the rest in item.
    private fun move(item: ItemStack, order: Iterable<Int>, sign: Int): Map<Int, ItemStack> {
        var rest = item.amount
        for (i in order) {
            val stack = slots[i] ?: ItemStack(item.type, 0)
            if (stack.type != item.type) continue
            val n = minOf(rest, if (sign > 0) item.type.maxStackSize - stack.amount else stack.amount).coerceAtLeast(0)
            stack.amount += sign * n
            rest -= n
            slots[i] = stack.takeIf { it.amount > 0 }
        }
        return if (rest > 0) mapOf(0 to item.also { it.amount = rest }) else emptyMap()
    }
}
