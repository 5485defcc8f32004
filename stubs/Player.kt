// Stand-in for the Bukkit API.
package org.bukkit.entity

import org.bukkit.World
import org.bukkit.command.CommandSender
import org.bukkit.inventory.PlayerInventory

class Player(override val name: String) : CommandSender {
    var isOp = false
    var playedBefore = false
    val inventory = PlayerInventory()
    val world = World()
    val location get() = "$name's feet"

    fun hasPlayedBefore() = playedBefore

    /**
     * Does nothing here, while Bukkit resends the inventory to the client.
     */
    fun updateInventory() {}

    override fun hasPermission(name: String) = isOp
}
