// Stand-in for an economy plug-in behind Vault: balances per player UUID, kept in memory, starting at 0.
package net.milkbowl.vault.economy;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;

public class MemoryEconomy implements Economy {

    /**
     * Balances are kept only in memory, unlike a real economy plug-in, so every balance is back at
     * 0 after a restart.
     */
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    @Override
    public String format(double amount) {
        return String.format(Locale.ROOT, "%.2f$", amount);
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) {
            return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE, "Cannot deposit negative funds");
        }
        double balance = balances.merge(player.getUniqueId(), amount, Double::sum);
        return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.SUCCESS, null);
    }
}
