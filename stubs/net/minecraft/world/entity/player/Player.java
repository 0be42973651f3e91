// Stand-in for Minecraft's Player (stubs/): held items, inventory, abilities and the last client message.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Map;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final Map<Attribute, Double> attributes = new HashMap<>();
    public AbstractContainerMenu containerMenu;
    private Component lastMessage;
    private boolean lastMessageActionBar;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
        // Minecraft's Player constructor does not add the player to its level; this stub does.
        level.addFreshEntity(this); // listed by Level.players()
    }

    public Component getName() {
        return Component.literal(name);
    }

    public String getScoreboardName() {
        return name;
    }

    @Override
    public float getEyeHeight() {
        return isShiftKeyDown() ? 1.27f : 1.62f;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isCreative() {
        // Read from the instabuild flag here, unlike Minecraft, where each player kind answers
        // from its game mode.
        return abilities.instabuild;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.items.set(inventory.selected, stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public double getAttributeValue(Attribute attribute) {
        return attributes.getOrDefault(attribute, attribute.getDefaultValue());
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        lastMessage = message;
        lastMessageActionBar = actionBar;
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    /** Test hook: the last message shown to this player, or null. */
    public Component lastClientMessage() {
        return lastMessage;
    }

    /** Test hook: whether the last message went to the action bar. */
    public boolean lastClientMessageOnActionBar() {
        return lastMessageActionBar;
    }

    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buf -> {});
    }

    /** Opens a menu; only a ServerPlayer does so, as in the game. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
        }
        // Leaves containerMenu null, unlike Minecraft, which falls back to the player's own
        // inventory menu.
        containerMenu = null;
    }
}
