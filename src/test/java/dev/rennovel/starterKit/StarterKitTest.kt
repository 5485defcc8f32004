/*
 * Drives the StarterKit plugin through the stub console server and checks its printed lines and
 * the config.yml it writes. type captures System.out while Server.handle runs each line, and
 * cloned first has the op Alex save his items as the kit. Expected text follows the stub formats:
 * "slot TYPE xAmount" for inv and "[name] message" for senders.
 */
package dev.rennovel.starterKit

import org.bukkit.Server
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

class StarterKitTest {
    @TempDir
    lateinit var dir: File
    private val server by lazy { Server(dir) }
    private val console = System.out
    private val config get() = File(dir, "plugins/StarterKit/config.yml")
    /**
     * Alex's FIRE in slot 1 is left out of the cloned kit.
     */
    private val kit = "0 STONE x5\n36 IRON_BOOTS x1\n40 SHIELD x1\n"

    // Types console lines, split at "; ", and returns what they printed.
    private fun type(lines: String) = ByteArrayOutputStream().also {
        System.setOut(PrintStream(it, true, "UTF-8"))
        lines.split("; ").forEach(server::handle)
        System.setOut(console)
    }.toString("UTF-8")

    // The same after Alex, an op, cloned his items as the kit.
    private fun cloned(lines: String) =
        type("join Alex; op Alex; item Alex 0 STONE 5; item Alex 36 IRON_BOOTS; item Alex 40 SHIELD; item Alex 1 FIRE; Alex: sk clone; $lines")
            .substringAfter("automatically.\n")

    @Test
    fun `enable writes the default config`() {
        type("sk")
        assertEquals(javaClass.getResource("/config.yml")!!.readText(), config.readText())
    }

    @Test
    fun `a first join alone gets the kit`() {
        assertEquals(kit + kit, cloned("join Sam; inv Sam; quit Sam; join Sam; inv Sam"))
    }

    @Test
    fun `a player clones the kit whole`() {
        assertEquals("", cloned("sk clone"))
        val armor = "    36: # Boots\n      type: IRON_BOOTS\n      amount: 1\n    40: # Off-hand\n"
        assertTrue(config.readText().startsWith("starterkit:\n  items:\n    0:\n      type: STONE\n      amount: 5\n$armor"))
        type("item Alex 0 AIR; Alex: sk clone")
        // After slot 0 is emptied, a new clone drops its entry, so clone replaces the saved items
        // rather than merging them.
        assertTrue(config.readText().startsWith("starterkit:\n  items:\n$armor"))
    }

    @Test
    fun `give fills empty kit slots, then the rest, then drops`() {
        val bows = (0..34).joinToString("; ") { "item Sam $it BOW" }
        // Sam ends up with DIRT in slot 0, bows in 1 to 34 and slot 36 cleared. The give then puts
        // STONE x5 in slot 35 and the boots in 36, and drops the shield, because slot 40 and all
        // storage are taken.
        val out = cloned("join Sam; $bows; item Sam 0 DIRT; item Sam 36 AIR; sk give @a; inv Sam; Alex: sk give; Alex: sk give Nobody")
        assertTrue(out.startsWith("SHIELD x1 dropped at Sam's feet\n") && out.endsWith("\n35 STONE x5\n36 IRON_BOOTS x1\n40 SHIELD x1\n[Alex] /sk <clone|give|remove|reload|help> [target]\n[Alex] No players found.\n"))
        // Slot 35 at 62 of 64 takes 2 of the 5 stones, and Kim's full kit afterwards shows the
        // leftover did not shrink the saved kit.
        assertTrue(type("item Sam 35 STONE 62; sk give Sam; join Kim; inv Kim").endsWith(kit))
    }

    @Test
    fun `remove takes the kit by material and amount`() {
        assertEquals("[Alex] ✔ Kit action completed.\n5 STONE x3\n", cloned("join Sam; item Sam 5 STONE 3; Alex: sk remove Sam; inv Sam"))
        assertTrue(type("sk remove Sam; join Kim; inv Kim").endsWith(kit))
    }

    @Test
    fun `reload reads a hand edit`() {
        cloned("")
        config.writeText(config.readText().replace("amount: 5", "amount: 7"))
        assertEquals("[console] ✔ Configuration reloaded!\n" + kit.replace('5', '7'), type("sk reload; join Sam; inv Sam"))
    }

    @Test
    fun `sk and sk help print the help`() {
        val help = cloned("Alex: sk help")
        assertEquals(5, help.lines().count { it.startsWith("[Alex] ") })
        assertEquals(help, type("Alex: sk"))
    }

    @Test
    fun `no permission, no action`() {
        // Bob is not op, so all three commands are refused, and inv Sam prints nothing.
        assertEquals("[Bob] No permission!\n".repeat(3), type("join Bob; join Sam; Bob: sk clone; Bob: sk give Sam; Bob: sk; inv Sam"))
    }

    @Test
    fun `tab completes by prefix`() {
        // A blank last argument lists every target, 's' matches Sam regardless of case, and clone
        // offers nothing.
        assertEquals("remove reload\n@a @s @p @r Alex Sam\nSam\n\n", cloned("join Sam; tab Alex: sk re; tab Alex: sk give ; tab Alex: sk remove s; tab Alex: sk clone "))
    }
}
