/*
 * Turns one held item into a two-click linking tool for railway signalling blocks, remembering the
 * first click as a selection stored in the stack's custom data. Each server-side use in useOn
 * first checks what was clicked, then reads any stored selection and either saves a new selection,
 * links the stored source to the clicked target, or clears a link when sneaking. The selection is
 * always a type string, a dimension id and a packed block position, written by saveSelection and
 * removed by clearSelection. Helpers near the end read and write that tag and report results to
 * the player.
 */
package com.lanmedor.nevssignals;

import com.railwayteam.railways.content.switches.TrackSwitchBlockEntity;
import com.simibubi.create.content.trains.track.TrackBlock;
import com.simibubi.create.content.trains.track.TrackShape;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps no per-player state in fields; everything a selection needs travels in the ItemStack
 * itself, so it follows the item between inventories.
 */
public final class SignalLinkerItem extends Item {
	/**
	 * Keys inside the stack's custom data tag; all three must be present for hasValidSelection to
	 * accept a selection.
	 */
	private static final String SELECTION_TYPE = "SelectionType";
	private static final String SELECTED_DIMENSION = "SelectedDimension";
	private static final String SELECTED_POSITION = "SelectedPosition";
	/**
	 * Selection type values; "speed_limit" and "crossing" are also used as literal type strings
	 * further down.
	 */
	private static final String CREATE_SELECTION = "create";
	private static final String NEVS_SELECTION = "nevs";

	public SignalLinkerItem(Properties properties) {
		super(properties);
	}

	/**
	 * Shows a single dim hint line unless Shift is held, then the full list of supported link
	 * chains.
	 */
	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		super.appendHoverText(stack, context, tooltip, flag);
		// Returning early keeps the short hint and the long help text from both being shown.
		if (!Screen.hasShiftDown()) {
			tooltip.add(Component.translatable("tooltip.nevs_signals.hold_shift").withStyle(ChatFormatting.DARK_GRAY));
			return;
		}
		tooltip.add(Component.literal("Signal Linker").withStyle(ChatFormatting.GOLD));
		tooltip.add(Component.literal("Select a source, then right-click its target.").withStyle(ChatFormatting.GRAY));
		tooltip.add(Component.literal("Create Signal → Nev's Signal → next signal").withStyle(ChatFormatting.AQUA));
		tooltip.add(Component.literal("Create Signal → Cabinet → Wig-Wag").withStyle(ChatFormatting.AQUA));
		tooltip.add(Component.literal("Speed Limit → Warning or Track").withStyle(ChatFormatting.YELLOW));
		tooltip.add(Component.literal("Diverging Limit → Andesite Casing → branch track").withStyle(ChatFormatting.YELLOW));
		tooltip.add(Component.literal("Sneak + right-click a link to remove it.").withStyle(ChatFormatting.RED));
	}

	/**
	 * Dispatches on the clicked block in a fixed order, and the order matters: speed boards,
	 * Andesite Casing, track with a speed-limit selection, banner repeater, crossing cabinet,
	 * wig-wag, then Create and Nev's signals, with a failure message for anything else.
	 */
	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		BlockPos clickedPosition = context.getClickedPos();
		BlockState clickedState = level.getBlockState(clickedPosition);
		// The client reports success without touching data; all selection and linking happens on
		// the server.
		if (level.isClientSide) {
			return InteractionResult.SUCCESS;
		}

		ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(clickedState.getBlock());
		// Create signals are recognised by registry id "create:track_signal" rather than by class.
		boolean isCreateSignal = blockId.getNamespace().equals("create") && blockId.getPath().equals("track_signal");

		BlockEntity clickedBlockEntity = level.getBlockEntity(clickedPosition);
		CompoundTag selectionTag = getLinkerData(context.getItemInHand());

		// Speed boards come in two roles: a limit board becomes a selection source, a warning
		// board is a link target.
		if (clickedBlockEntity instanceof SpeedBoardBlockEntity board) {
			// Sneaking clears the board's own link (the warning's limit link or the limit's
			// route/track binding) and also drops any pending selection.
			if (context.getPlayer().isShiftKeyDown()) {
				if (board.isWarning()) {
					board.clearLinkedLimit();
					clearSelection(context.getItemInHand());
					showMessage(context, "Speed warning link cleared.");
				} else {
					board.clearRestrictionTarget();
					clearSelection(context.getItemInHand());
					showMessage(context, "Speed limit route/track binding cleared.");
				}
				return InteractionResult.SUCCESS;
			}

			// Clicking a limit board always overwrites whatever was selected before with a
			// "speed_limit" selection.
			if (!board.isWarning()) {
				saveSelection(context.getItemInHand(), "speed_limit", level.dimension(), clickedPosition);
				// A diverging board's route comes from its LEFT block-state property: true means
				// LEFT, false means RIGHT.
				if (board.getBlockState().getBlock() instanceof SpeedBoardBlock speedBlock && speedBlock.isDiverging()) {
					JunctionRoute route = board.getBlockState().getValue(SpeedBoardBlock.LEFT)
						? JunctionRoute.LEFT
						: JunctionRoute.RIGHT;
					showMessage(context, "Diverging limit selected: " + board.getOwnSpeed() + " mph / " + route
						+ "; click the Andesite Casing under the S&R switch and the branch track (either order).");
				} else {
					showMessage(context, "Speed limit selected: " + board.getOwnSpeed() + " mph; click track to bind it, or a warning board to link it.");
				}
				return InteractionResult.SUCCESS;
			}

			// Only a "speed_limit" selection whose dimension parses can link a warning board;
			// anything else falls through to the FAIL message.
			if (hasValidSelection(selectionTag) && "speed_limit".equals(selectionTag.getString(SELECTION_TYPE))) {
				ResourceKey<Level> d = readSelectedDimension(selectionTag);
				BlockPos source = BlockPos.of(selectionTag.getLong(SELECTED_POSITION));
				if (d != null) {
					board.setLinkedLimit(d, source);
					clearSelection(context.getItemInHand());
					showMessage(context, "Speed warning linked to limit: " + formatPosition(source));
					return InteractionResult.SUCCESS;
				}
			}
			showMessage(context, "Select a red speed limit board first, then click this warning board.");
			return InteractionResult.FAIL;
		}

		// The casing stands in for the S&R switch: the switch is found by searching near the
		// casing, and the link uses the switch position, not the casing.
		if (JunctionInterfaceHelper.isAndesiteCasing(clickedState)) {
			// Client levels already returned earlier; this mainly narrows the level to ServerLevel
			// for the switch search.
			if (!(level instanceof ServerLevel serverLevel)) {
				return InteractionResult.SUCCESS;
			}
			// Without a selection there is nothing to attach, so it only prompts and leaves the
			// item unchanged.
			if (!hasValidSelection(selectionTag)) {
				showMessage(context, "Select a feathered Nev's signal or diverging speed board first, then click this Andesite Casing.");
				return InteractionResult.SUCCESS;
			}
			List<JunctionInterfaceHelper.ResolvedSwitch> nearby = JunctionInterfaceHelper.findNearbySwitches(serverLevel, clickedPosition);
			if (nearby.isEmpty()) {
				showMessage(context, "No S&R switch found within 2 blocks of this Andesite Casing.");
				return InteractionResult.SUCCESS;
			}
			// An ambiguous search is refused instead of picking one, so the player must move the
			// casing until exactly one switch is found.
			if (nearby.size() > 1) {
				showMessage(context, "More than one S&R switch is near this casing. Move the casing closer to the intended points.");
				return InteractionResult.SUCCESS;
			}
			JunctionInterfaceHelper.ResolvedSwitch resolved = nearby.getFirst();
			TrackSwitchBlockEntity trackSwitch = resolved.blockEntity();
			BlockPos switchPosition = resolved.position();
			String selectionType = selectionTag.getString(SELECTION_TYPE);
			ResourceKey<Level> sourceDimension = readSelectedDimension(selectionTag);
			BlockPos sourcePosition = BlockPos.of(selectionTag.getLong(SELECTED_POSITION));
			// The source is looked up in its own stored dimension; a missing server or unknown
			// dimension gives a null source, which the type checks below reject.
			ServerLevel sourceLevel = sourceDimension == null || level.getServer() == null ? null : level.getServer().getLevel(sourceDimension);
			BlockEntity source = sourceLevel == null ? null : sourceLevel.getBlockEntity(sourcePosition);

			// Diverging boards need two targets, this junction and a branch track, set in either
			// order; this branch sets the junction half.
			if ("speed_limit".equals(selectionType)) {
				if (sourceDimension == null || !sourceDimension.equals(level.dimension())) {
					showMessage(context, "The diverging board and junction casing must be in the same dimension.");
					return InteractionResult.SUCCESS;
				}
				if (!(source instanceof SpeedBoardBlockEntity sourceBoard) || sourceBoard.isWarning()) {
					clearSelection(context.getItemInHand());
					showMessage(context, "Selected speed limit could not be found.");
					return InteractionResult.SUCCESS;
				}
				if (!(sourceBoard.getBlockState().getBlock() instanceof SpeedBoardBlock speedBlock) || !speedBlock.isDiverging()) {
					showMessage(context, "Only a diverging red speed board uses a junction casing.");
					return InteractionResult.SUCCESS;
				}
				JunctionRoute route = sourceBoard.getBlockState().getValue(SpeedBoardBlock.LEFT)
					? JunctionRoute.LEFT
					: JunctionRoute.RIGHT;
				if (!trackSwitch.hasExit(route.switchState())) {
					showMessage(context, "The nearby S&R switch has no " + route + " exit.");
					return InteractionResult.SUCCESS;
				}
				// The junction target is stored first; the selection is only cleared once the
				// board also has a track target, so the next track click can still find it.
				sourceBoard.setJunctionTarget(level.dimension(), switchPosition, route);
				if (sourceBoard.hasTrackTarget()) {
					clearSelection(context.getItemInHand());
					showMessage(context, "Diverging " + sourceBoard.getOwnSpeed() + " mph " + route
						+ " route complete: junction " + formatPosition(switchPosition)
						+ " + branch track " + formatPosition(sourceBoard.getTargetTrack()) + ".");
				} else {
					showMessage(context, route + " junction mapped via casing at " + formatPosition(clickedPosition)
						+ " (switch is " + trackSwitch.getState() + "). Now click the exact diverging branch track.");
				}
				return InteractionResult.SUCCESS;
			}

			// Past this point only a feathered Nev's signal selection can use the casing.
			if (!NEVS_SELECTION.equals(selectionType)) {
				showMessage(context, "That selection cannot use a junction casing. Select the feathered signal or diverging board again.");
				return InteractionResult.SUCCESS;
			}
			if (sourceDimension == null || !sourceDimension.equals(level.dimension())) {
				showMessage(context, "The signal and junction casing must be in the same dimension.");
				return InteractionResult.SUCCESS;
			}
			// Two separate checks give the same result: the block entity must support feathers and
			// its block state must carry the FEATHER property.
			if (!(source instanceof FeatherableSignal featherable)) {
				clearSelection(context.getItemInHand());
				showMessage(context, "Selected Nev's signal does not support a feather.");
				return InteractionResult.SUCCESS;
			}
			BlockState sourceState = source.getBlockState();
			if (!sourceState.hasProperty(SignalFeatherLogic.FEATHER)) {
				clearSelection(context.getItemInHand());
				showMessage(context, "Selected Nev's signal does not support a feather.");
				return InteractionResult.SUCCESS;
			}
			SignalFeatherDirection feather = sourceState.getValue(SignalFeatherLogic.FEATHER);
			// A NONE feather has no route to check, so the selection is kept while the player
			// wrenches the signal.
			if (feather == SignalFeatherDirection.NONE) {
				showMessage(context, "Wrench the Nev's signal to LEFT or RIGHT before linking its feather.");
				return InteractionResult.SUCCESS;
			}
			// Any feather value other than LEFT maps to the RIGHT route; NONE was already turned
			// away above.
			JunctionRoute route = feather == SignalFeatherDirection.LEFT ? JunctionRoute.LEFT : JunctionRoute.RIGHT;
			// The switch must offer an exit matching the feather's route, otherwise the feather
			// could never show for that switch.
			if (!trackSwitch.hasExit(route.switchState())) {
				showMessage(context, "The nearby S&R switch has no " + route + " exit for that feather.");
				return InteractionResult.SUCCESS;
			}
			featherable.setFeatherSwitch(level.dimension(), switchPosition);
			clearSelection(context.getItemInHand());
			showMessage(context, "Signal " + feather + " feather linked via casing to S&R switch at "
				+ formatPosition(switchPosition) + " (currently " + trackSwitch.getState() + ").");
			return InteractionResult.SUCCESS;
		}

		// Track only matters with a pending speed-limit selection; a plain track click falls
		// through to the final "not a signal" message.
		if (clickedState.getBlock() instanceof TrackBlock && hasValidSelection(selectionTag)
			&& "speed_limit".equals(selectionTag.getString(SELECTION_TYPE))) {
			return bindSelectedSpeedLimitToTrack(context, clickedState, selectionTag);
		}

		// Banner repeaters accept only a Nev's signal selection as their source; a Create
		// selection is cleared and rejected.
		if (clickedBlockEntity instanceof BannerRepeaterBlockEntity banner) {
			CompoundTag bannerTag = getLinkerData(context.getItemInHand());
			if (context.getPlayer().isShiftKeyDown()) { banner.clearRepeatedSignal(); clearSelection(context.getItemInHand()); showMessage(context, "Banner repeater link cleared."); return InteractionResult.SUCCESS; }
			if (hasValidSelection(bannerTag) && NEVS_SELECTION.equals(bannerTag.getString(SELECTION_TYPE))) {
				ResourceKey<Level> sourceDimension = readSelectedDimension(bannerTag);
				BlockPos sourcePosition = BlockPos.of(bannerTag.getLong(SELECTED_POSITION));
				ServerLevel sourceLevel = sourceDimension == null || level.getServer() == null ? null : level.getServer().getLevel(sourceDimension);
				BlockEntity source = sourceLevel == null ? null : sourceLevel.getBlockEntity(sourcePosition);
				// The selected block must still be a LinkableSignal in its stored dimension;
				// otherwise the stale selection is dropped.
				if (source instanceof LinkableSignal) { banner.setRepeatedSignal(sourceDimension, sourcePosition); clearSelection(context.getItemInHand()); showMessage(context, "Banner repeater linked to Nev's signal: " + formatPosition(sourcePosition)); return InteractionResult.SUCCESS; }
				clearSelection(context.getItemInHand()); showMessage(context, "Selected Nev's signal could not be found."); return InteractionResult.FAIL;
			}
			if (hasValidSelection(bannerTag) && CREATE_SELECTION.equals(bannerTag.getString(SELECTION_TYPE))) { clearSelection(context.getItemInHand()); showMessage(context, "Banner repeaters link to Nev's signals, not Create signals."); return InteractionResult.FAIL; }
			showMessage(context, "Select a Nev's signal first, then click the banner repeater."); return InteractionResult.FAIL;
		}

		CompoundTag crossingTag = getLinkerData(context.getItemInHand());

		// A crossing cabinet is both a target (for a Create clearance signal) and a source (for
		// wig-wags), chosen by the pending selection type.
		if (clickedBlockEntity instanceof CrossingCabinetBlockEntity cabinet) {
			if (context.getPlayer().isShiftKeyDown()) { cabinet.clearClearanceSignal(); clearSelection(context.getItemInHand()); showMessage(context, "Crossing cabinet link cleared."); return InteractionResult.SUCCESS; }
			// The selection is cleared even when the stored dimension fails to parse, in which
			// case no link is written.
			if (hasValidSelection(crossingTag) && CREATE_SELECTION.equals(crossingTag.getString(SELECTION_TYPE))) { ResourceKey<Level> d = readSelectedDimension(crossingTag); if (d != null) cabinet.setClearanceSignal(d, BlockPos.of(crossingTag.getLong(SELECTED_POSITION))); clearSelection(context.getItemInHand()); showMessage(context, "Crossing cabinet linked to Create clearance signal."); return InteractionResult.SUCCESS; }
			// With no Create selection, the cabinet selects itself as "crossing", replacing any
			// earlier selection.
			saveSelection(context.getItemInHand(), "crossing", level.dimension(), clickedPosition); showMessage(context, "Crossing cabinet selected; click a wig-wag to link it."); return InteractionResult.SUCCESS;
		}
		// This check comes before the sneak check, so a sneak-click on a wig-wag with a cabinet
		// selected links it instead of clearing.
		if (clickedBlockEntity instanceof CrossingLinkable crossing && hasValidSelection(crossingTag) && "crossing".equals(crossingTag.getString(SELECTION_TYPE))) { ResourceKey<Level> d = readSelectedDimension(crossingTag); if (d != null) crossing.setCrossingController(d, BlockPos.of(crossingTag.getLong(SELECTED_POSITION))); clearSelection(context.getItemInHand()); showMessage(context, "Wig-wag linked to crossing cabinet."); return InteractionResult.SUCCESS; }
		// Clearing a wig-wag's controller leaves the item's selection untouched.
		if (clickedBlockEntity instanceof CrossingLinkable crossing && context.getPlayer().isShiftKeyDown()) { crossing.clearCrossingController(); showMessage(context, "Wig-wag crossing link cleared."); return InteractionResult.SUCCESS; }

		boolean isNevsSignal = clickedBlockEntity instanceof LinkableSignal;

		// Unlinking a Create signal goes through the registry keyed by dimension and position; the
		// returned count only decides which message is shown.
		if (context.getPlayer().isShiftKeyDown() && isCreateSignal) {
			clearSelection(context.getItemInHand());
			int cleared = level.getServer() == null ? 0 : SignalLinkRegistry.unlinkCreate(level.getServer(), level.dimension(), clickedPosition);
			showMessage(context, cleared > 0 ? "Create signal link removed." : "Create signal has no Nev's signal link.");
			return InteractionResult.SUCCESS;
		}

		// Sneaking on a Nev's signal removes only its onward link and keeps any pending selection.
		if (context.getPlayer().isShiftKeyDown() && isNevsSignal) {
			LinkableSignal signal = (LinkableSignal) clickedBlockEntity;
			signal.clearNextSignal();
			showMessage(context, "Onward Nev's signal link removed.");
			return InteractionResult.SUCCESS;
		}

		// A Create signal is only ever a source; clicking one replaces the current selection.
		if (isCreateSignal) {
			saveSelection(context.getItemInHand(), CREATE_SELECTION, level.dimension(), clickedPosition);
			showMessage(context, "Create signal selected: " + formatPosition(clickedPosition));
			return InteractionResult.SUCCESS;
		}

		if (isNevsSignal) {
			configureOrSelectNevsSignal(context, (LinkableSignal) clickedBlockEntity, clickedPosition);
			return InteractionResult.SUCCESS;
		}

		showMessage(context, "This is not a Create signal or Nev's signal.");
		return InteractionResult.FAIL;
	}

	/**
	 * Decides what a click on a Nev's signal means from the pending selection: none selects it, a
	 * Create selection links to it, a Nev's selection chains it, and any other type (such as
	 * "crossing" or "speed_limit") is cleared.
	 */
	private void configureOrSelectNevsSignal(UseOnContext context, LinkableSignal clickedSignal, BlockPos clickedPosition) {
		ItemStack linker = context.getItemInHand();
		CompoundTag tag = getLinkerData(linker);

		if (!hasValidSelection(tag)) {
			selectNevsSignal(context, clickedPosition);
			return;
		}

		String selectionType = tag.getString(SELECTION_TYPE);

		if (selectionType.equals(CREATE_SELECTION)) {
			connectNevsSignalToCreate(context, clickedSignal, clickedPosition, tag);
			return;
		}

		if (selectionType.equals(NEVS_SELECTION)) {
			connectNevsSignalToNevsSignal(context, clickedPosition, tag);
			return;
		}

		clearSelection(linker);
		showMessage(context, "Invalid selection cleared. Try again.");
	}

	/**
	 * The clicked signal becomes the "previous" signal of a later chain link.
	 */
	private void selectNevsSignal(UseOnContext context, BlockPos position) {
		saveSelection(context.getItemInHand(), NEVS_SELECTION, context.getLevel().dimension(), position);
		showMessage(context, "Nev's signal selected as previous signal: " + formatPosition(position));
	}

	/**
	 * The clicked Nev's signal stores the Create signal as its linked source; the Create position
	 * is not checked for a signal here, only the dimension must parse.
	 */
	private void connectNevsSignalToCreate(UseOnContext context, LinkableSignal clickedSignal, BlockPos clickedPosition, CompoundTag tag) {
		ResourceKey<Level> selectedDimension = readSelectedDimension(tag);

		if (selectedDimension == null) {
			clearSelection(context.getItemInHand());
			showMessage(context, "Stored Create signal selection was invalid.");
			return;
		}

		BlockPos createPosition = BlockPos.of(tag.getLong(SELECTED_POSITION));
		clickedSignal.setLinkedSignal(selectedDimension, createPosition);
		clearSelection(context.getItemInHand());

		showMessage(context, "Nev's signal linked to Create signal: " + formatPosition(createPosition));
	}

	/**
	 * Links in the selection's direction: the previously selected signal gets the clicked one as
	 * its next signal, not the other way round.
	 */
	private void connectNevsSignalToNevsSignal(UseOnContext context, BlockPos targetPosition, CompoundTag tag) {
		// Without a server no other dimension can be looked up, so the selection is dropped
		// silently.
		if (context.getLevel().getServer() == null) {
			clearSelection(context.getItemInHand());
			return;
		}

		ResourceKey<Level> sourceDimension = readSelectedDimension(tag);
		if (sourceDimension == null) {
			clearSelection(context.getItemInHand());
			showMessage(context, "Stored Nev's signal selection was invalid.");
			return;
		}

		BlockPos sourcePosition = BlockPos.of(tag.getLong(SELECTED_POSITION));

		// Self-links are caught only when both dimension and position match; the same coordinates
		// in another dimension are allowed.
		if (sourceDimension.equals(context.getLevel().dimension()) && sourcePosition.equals(targetPosition)) {
			clearSelection(context.getItemInHand());
			showMessage(context, "A signal cannot link to itself.");
			return;
		}

		ServerLevel sourceLevel = context.getLevel().getServer().getLevel(sourceDimension);

		if (sourceLevel == null) {
			clearSelection(context.getItemInHand());
			showMessage(context, "The selected Nev's signal could not be found.");
			return;
		}

		BlockEntity sourceBlockEntity = sourceLevel.getBlockEntity(sourcePosition);

		if (sourceBlockEntity instanceof LinkableSignal sourceSignal) {
			sourceSignal.setNextSignal(context.getLevel().dimension(), targetPosition);
			clearSelection(context.getItemInHand());
			showMessage(context, "Previous signal linked to next Nev's signal: " + formatPosition(targetPosition));
			return;
		}

		clearSelection(context.getItemInHand());
		showMessage(context, "The selected Nev's signal no longer exists.");
	}

	/**
	 * Checks the selected source is still a limit board, works out which way along the clicked
	 * track the board applies, stores that target, and reports whether the track graph could
	 * resolve it yet.
	 */
	private InteractionResult bindSelectedSpeedLimitToTrack(UseOnContext context, BlockState trackState, CompoundTag selection) {
		Level clickedLevel = context.getLevel();
		if (clickedLevel.getServer() == null) { clearSelection(context.getItemInHand()); return InteractionResult.FAIL; }
		ResourceKey<Level> sourceDimension = readSelectedDimension(selection);
		if (sourceDimension == null) { clearSelection(context.getItemInHand()); showMessage(context, "Stored speed-limit selection was invalid."); return InteractionResult.FAIL; }
		ServerLevel sourceLevel = clickedLevel.getServer().getLevel(sourceDimension); BlockPos sourcePosition = BlockPos.of(selection.getLong(SELECTED_POSITION));
		// A warning board at the stored position counts as not found, since only limit boards bind
		// to track.
		if (sourceLevel == null || !(sourceLevel.getBlockEntity(sourcePosition) instanceof SpeedBoardBlockEntity sourceBoard) || sourceBoard.isWarning()) { clearSelection(context.getItemInHand()); showMessage(context, "Selected speed limit could not be found."); return InteractionResult.FAIL; }
		// Blocks without the SHAPE property cannot give axes, so the selection is kept for another
		// try.
		if (!trackState.hasProperty(TrackBlock.SHAPE)) { showMessage(context, "That track cannot be targeted by a speed board."); return InteractionResult.FAIL; }
		TrackShape shape = trackState.getValue(TrackBlock.SHAPE); if (shape.getAxes().isEmpty()) { showMessage(context, "No usable track direction was found here."); return InteractionResult.FAIL; }
		// Pick the track axis most closely aligned with the board's direction of travel.
		Direction boardFacing = sourceBoard.getBlockState().getValue(SpeedBoardBlock.FACING); Vec3 travel = Vec3.atLowerCornerOf(boardFacing.getOpposite().getNormal()).normalize(); Vec3 bestAxis = shape.getAxes().getFirst(); double bestAlignment = -1;
		// Alignment uses the absolute dot product so an axis pointing backwards scores as well as
		// one pointing forwards. With axes (1, 0, 0) and (0, 0, -1) and travel (0, 0, 1), the
		// scores are 0 and 1, so (0, 0, -1) wins.
		for (Vec3 axis : shape.getAxes()) { Vec3 normalized = axis.normalize(); double alignment = Math.abs(normalized.dot(travel)); if (alignment > bestAlignment) { bestAlignment = alignment; bestAxis = axis; } }
		// The sign of the unabsoluted dot product then gives the direction along that axis: (0, 0,
		// -1) against (0, 0, 1) gives -1, so NEGATIVE.
		double directionDot = bestAxis.normalize().dot(travel); Direction.AxisDirection axisDirection = directionDot >= 0 ? Direction.AxisDirection.POSITIVE : Direction.AxisDirection.NEGATIVE;
		// The target is stored before resolving, so it survives even when the graph cannot place
		// it yet; resolved only changes the message.
		sourceBoard.setTrackTarget(clickedLevel.dimension(), context.getClickedPos(), bestAxis, axisDirection);
		boolean resolved = clickedLevel instanceof ServerLevel serverLevel && sourceBoard.resolveTrackLocation(serverLevel) != null;
		boolean diverging = sourceBoard.getBlockState().getBlock() instanceof SpeedBoardBlock speedBlock && speedBlock.isDiverging();
		// A diverging board keeps the selection until its junction half is also set, mirroring the
		// casing branch in useOn.
		if (diverging) {
			JunctionRoute route = sourceBoard.getBlockState().getValue(SpeedBoardBlock.LEFT) ? JunctionRoute.LEFT : JunctionRoute.RIGHT;
			if (sourceBoard.hasJunctionTarget()) {
				clearSelection(context.getItemInHand());
				showMessage(context, "Diverging " + sourceBoard.getOwnSpeed() + " mph " + route + " route complete: branch track "
					+ formatPosition(context.getClickedPos()) + " + junction " + formatPosition(sourceBoard.getJunctionSwitch())
					+ (resolved ? "." : " (track stored; graph is rebuilding/unavailable)."));
			} else {
				showMessage(context, "Diverging " + sourceBoard.getOwnSpeed() + " mph " + route + " branch track stored at "
					+ formatPosition(context.getClickedPos()) + (resolved ? ". " : " (graph is rebuilding/unavailable). ")
					+ "Now click the Andesite Casing under the S&R switch.");
			}
			return InteractionResult.SUCCESS;
		}
		// A plain limit board is complete after one track click, so its selection is cleared here.
		clearSelection(context.getItemInHand());
		showMessage(context, "Speed limit " + sourceBoard.getOwnSpeed() + " mph bound to track at "
			+ formatPosition(context.getClickedPos()) + (resolved ? "." : " (target stored; graph is rebuilding/unavailable)."));
		return InteractionResult.SUCCESS;
	}

	/**
	 * Overwrites any earlier selection. The dimension is saved as its id string and the position
	 * packed into a long, which BlockPos.of unpacks again.
	 */
	private static void saveSelection(ItemStack linker, String selectionType, ResourceKey<Level> dimension, BlockPos position) {
		CompoundTag tag = getLinkerData(linker);
		tag.putString(SELECTION_TYPE, selectionType);
		tag.putString(SELECTED_DIMENSION, dimension.location().toString());
		tag.putLong(SELECTED_POSITION, position.asLong());
		saveLinkerData(linker, tag);
	}

	/**
	 * Checks only that the keys exist; callers still have to handle a dimension string that does
	 * not parse.
	 */
	private static boolean hasValidSelection(CompoundTag tag) {
		return tag.contains(SELECTION_TYPE) && tag.contains(SELECTED_DIMENSION) && tag.contains(SELECTED_POSITION);
	}

	/**
	 * Returns null when the stored string is not a valid resource location, which callers treat as
	 * an invalid selection.
	 */
	private static ResourceKey<Level> readSelectedDimension(CompoundTag tag) {
		ResourceLocation location = ResourceLocation.tryParse(tag.getString(SELECTED_DIMENSION));
		if (location == null) {
			return null;
		}
		return ResourceKey.create(Registries.DIMENSION, location);
	}

	/**
	 * Removes only the three selection keys, so other custom data on the stack is kept.
	 */
	private static void clearSelection(ItemStack linker) {
		CompoundTag tag = getLinkerData(linker);
		tag.remove(SELECTION_TYPE);
		tag.remove(SELECTED_DIMENSION);
		tag.remove(SELECTED_POSITION);
		saveLinkerData(linker, tag);
	}

	/**
	 * Works on a copy of the stored tag, so every change must be written back through
	 * saveLinkerData to take effect.
	 */
	private static CompoundTag getLinkerData(ItemStack linker) {
		CustomData customData = linker.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		return customData.copyTag();
	}

	/**
	 * Replaces the whole custom data component with the given tag.
	 */
	private static void saveLinkerData(ItemStack linker, CompoundTag tag) {
		linker.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
	}

	/**
	 * Shows the text in the action bar rather than chat; with no player attached the message is
	 * skipped.
	 */
	private static void showMessage(UseOnContext context, String message) {
		if (context.getPlayer() != null) {
			context.getPlayer().displayClientMessage(Component.literal(message), true);
		}
	}

	/**
	 * Formats coordinates for messages, for example (10, 64, -3) as "10, 64, -3".
	 */
	private static String formatPosition(BlockPos position) {
		return position.getX() + ", " + position.getY() + ", " + position.getZ();
	}
}
