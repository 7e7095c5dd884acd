/*
 * Turns mouse input on the 3D world panel into camera control, object selection, hover feedback
 * and context popup menus. Clicks and hover find the object under the pointer by picking with
 * jPCT's Interact2D at the last recorded mouse point. Avatar sub-objects (level-of-detail meshes
 * and animations) are mapped back to their owning User3D. The selection lives in an
 * insertion-ordered set, and every change to it is broadcast through postSelectionChanged. As a
 * connection, move and visibility listener, the instance also prunes that selection when server
 * events report users leaving, teleporting, moving out of range or turning invisible. Since popup
 * reads user on every call, login must arrive before any popup is shown.
 */
package raft.karga.gui.swing;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Object3D;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MouseInputAdapter;

import raft.karga.client.Gui;
import raft.karga.client.Mail;
import raft.karga.core.KAction;
import raft.karga.core.Logger;
import raft.karga.core.Node;
import raft.karga.core.User;
import raft.karga.core.Util3D;
import raft.karga.net.Act;
import raft.karga.net.Login;
import raft.karga.net.Logout;
import raft.karga.net.Move;
import raft.karga.net.Visibility;
import raft.karga.world.AvatarInfo;
import raft.karga.world.Cameraman;
import raft.karga.world.Interaction;
import raft.karga.world.KAnimation;
import raft.karga.world.KConfig;
import raft.karga.world.KObject3D;
import raft.karga.world.PlaySequence;
import raft.karga.world.User3D;
import raft.karga.world.UserWorld;
import raft.karga.world.WorldInfo;

/**
 * Extends MouseInputAdapter, so only the press, drag, click, enter, exit and move callbacks carry
 * behaviour; wheel events come through the MouseWheelListener interface.
 */
public class Mouse extends MouseInputAdapter
	implements MouseWheelListener,
		Mail.ConnectionListener, Mail.UserMoveListener,
		Mail.OneMoveListener, Mail.VisibilityListener {

	private final Logger logger = Logger.getLogger();
	private final Desktop desktop;
	private final WorldPanel worldPanel;
	/**
	 * Every menu label below is read from this bundle while the fields are initialised, so a
	 * missing key makes getString throw MissingResourceException during construction.
	 */
	private final ResourceBundle resources =
		ResourceBundle.getBundle("raft.karga.gui.swing.res.RMouse", KConfig.locale);

	/**
	 * False once the pointer has left the panel; update() then treats the pointer as being over
	 * nothing.
	 */
	private boolean mouseIn = false;
	/**
	 * Panel coordinates of the last enter, move, drag or click; getObjectAtCursor picks at this
	 * point.
	 */
	private Point lastMousePoint = null;
	/**
	 * Last object seen under the pointer; update() compares against it so hover events are posted
	 * only when the object under the pointer changes.
	 */
	private Object3D mouseOnObject = null;
	/**
	 * Cleared at connectionClosed.
	 * @see Mouse#resetSelection()
	 */
	private Set<KObject3D> selectedObjects = new LinkedHashSet<KObject3D>();

	/**
	 * Set at login.
	 */
	private User.Human user;
	/**
	 * Set at userEntered.
	 */
	private Node node;

	/**
	 * Used only to drag
	 */
	private Point dragStartPoint = null;
	/**
	 * Used only to drag
	 */
	private float cameraAngleAtDragStart = 0;
	/**
	 * Used only to drag
	 */
	private float verticalAngleAtDragStart = 0;

	/**
	 * Assigned in the constructor rather than initialised here, because they wrap actions taken
	 * from the desktop parameter, which field initialisers cannot reach.
	 */
	private final JMenuItem logoutItem, exitItem;
	/**
	 * Has no action of its own; choosing it simply closes the popup, as selecting any popup item
	 * does in Swing.
	 */
	private final JMenuItem cancelItem = new JMenuItem(resources.getString("cancelItem"));
	private final JMenu changeViewItem = new JMenu(resources.getString("viewItem"));
	/**
	 * Reused across popups; popup empties it with removeAll before refilling it for the current
	 * target, and reset() empties it too.
	 */
	private final JMenu suggestItem = new JMenu(resources.getString("suggestItem"));
	/**
	 * Shared like suggestItem; popup clears and rebuilds it from the avatar's actions each time it
	 * is shown.
	 */
	private final JMenu actItem = new JMenu(resources.getString("ACT_ITEM"));
	/**
	 * Cycles through the views; the radio items are brought in line with the resulting view by
	 * selectViewInMenu when the next popup opens.
	 */
	private final JMenuItem nextViewItem = new JMenuItem(new AbstractAction(resources.getString("nextViewItem")) {
		public void actionPerformed(ActionEvent e) {
			worldPanel.getWorld().cameraman.switchView();
		}
	});
	private final JRadioButtonMenuItem firstPersonItem = new JRadioButtonMenuItem(new AbstractAction(resources.getString("firstPersonItem")) {
		public void actionPerformed(ActionEvent e) {
			worldPanel.getWorld().cameraman.setView(Cameraman.View.FIRST_PERSON);
		}
	});
	private final JRadioButtonMenuItem thirdPersonBackItem = new JRadioButtonMenuItem(new AbstractAction(resources.getString("thirdPersonBackItem")) {
		public void actionPerformed(ActionEvent e) {
			worldPanel.getWorld().cameraman.setView(Cameraman.View.THIRD_PERSON_BACK);
		}
	});
	private final JRadioButtonMenuItem thirdPersonFrontItem = new JRadioButtonMenuItem(new AbstractAction(resources.getString("thirdPersonFrontItem")) {
		public void actionPerformed(ActionEvent e) {
			worldPanel.getWorld().cameraman.setView(Cameraman.View.THIRD_PERSON_FRONT);
		}
	});
	private final JRadioButtonMenuItem thirdPersonCustomItem = new JRadioButtonMenuItem(new AbstractAction(resources.getString("customViewItem")) {
		public void actionPerformed(ActionEvent e) {
			// The explanatory message is shown only when switching into the custom view, not when
			// it is already active.
			if (worldPanel.getWorld().cameraman.getView() != Cameraman.View.THIRD_PERSON_CUSTOM) {
				worldPanel.getWorld().cameraman.setView(Cameraman.View.THIRD_PERSON_CUSTOM);
				desktop.showMessage(resources.getString("customViewDescription"), KConfig.showMessagePeriod);
			}
		}
	});
	/**
	 * Shown only while something is selected, and it always posts the now empty selection.
	 */
	private final JMenuItem clearSelectionItem = new JMenuItem(new AbstractAction(resources.getString("unselectAllItem")) {
		public void actionPerformed(ActionEvent e) {
			selectedObjects.clear();
			desktop.getPostMan().postSelectionChanged(new Gui.Selection(selectedObjects));
		}
	});
	private final JMenuItem optionsItem = new JMenuItem(new AbstractAction(resources.getString("OPTIONS_ITEM")) {
		public void actionPerformed(ActionEvent actionEvent) {
			desktop.showOptionsPanel();
		}
	});
	private final JMenuItem friendsItem = new JMenuItem(new AbstractAction(resources.getString("FRIENDS_ITEM")) {
		public void actionPerformed(ActionEvent actionEvent) {
			desktop.showFriendsPanel();
		}
	});

	/**
	 * The four listener registrations happen before the menus are populated, so server events can
	 * already reach this instance while it finishes construction.
	 */
	public Mouse(Desktop desktop, WorldPanel worldPanel) {
		this.desktop = desktop;
		this.worldPanel = worldPanel;
		exitItem = new JMenuItem(desktop.exitAction);
		logoutItem = new JMenuItem(desktop.logoutAction);
		desktop.getPostMan().addConnectionListener(this);
		desktop.getPostMan().addUserMoveListener(this);
		desktop.getPostMan().addOneMoveListener(this);
		desktop.getPostMan().addVisibilityListener(this);
		populateMenu();
	}

	/**
	 * Fills the static view submenu once; the ButtonGroup makes the four view radio items mutually
	 * exclusive.
	 */
	private void populateMenu() {
		ButtonGroup viewGroup = new ButtonGroup();
		nextViewItem.setMnemonic('v');
		viewGroup.add(firstPersonItem);
		viewGroup.add(thirdPersonBackItem);
		viewGroup.add(thirdPersonFrontItem);
		viewGroup.add(thirdPersonCustomItem);
		// default is the back view
		thirdPersonBackItem.setSelected(true);

		changeViewItem.add(nextViewItem);
		changeViewItem.addSeparator();
		changeViewItem.add(firstPersonItem);
		changeViewItem.add(thirdPersonBackItem);
		changeViewItem.add(thirdPersonFrontItem);
		changeViewItem.add(thirdPersonCustomItem);
	}

	/**
	 * Dragging (which forces the custom view) and next view change the camera without touching the
	 * radio items, so the checked item is synced from the cameraman just before each popup.
	 */
	private void selectViewInMenu() {
		switch (worldPanel.getWorld().cameraman.getView()) {
			case FIRST_PERSON:
				firstPersonItem.setSelected(true);
				break;
			case THIRD_PERSON_BACK:
				thirdPersonBackItem.setSelected(true);
				break;
			case THIRD_PERSON_FRONT:
				thirdPersonFrontItem.setSelected(true);
				break;
			case THIRD_PERSON_CUSTOM:
				thirdPersonCustomItem.setSelected(true);
				break;
			// In FREE view the previously checked radio item is left as it was.
			case FREE:
				// no selection
				break;
			default:
				// A view constant not handled above throws AssertionError at the moment a popup is
				// opened.
				throw new AssertionError("view: " + worldPanel.getWorld().cameraman.getView());
		}
	}

	/**
	 * Save drag start info, to make turning easier.
	 */
	public void mousePressed(MouseEvent event) {
		// Runs for every button; the angles are stored so that mouseDragged can compute absolute
		// offsets from this point instead of accumulating per event.
		dragStartPoint = event.getPoint();
		cameraAngleAtDragStart = worldPanel.getWorld().cameraman.getCameraAngle();
		verticalAngleAtDragStart = worldPanel.getWorld().getUser().getVerticalAngle();
	}

	/**
	 * Turn around with camera.
	 * Also means that user turns around too.
	 */
	public void mouseDragged(MouseEvent event) {
		// Horizontal offset from the press point scales into a camera angle; for example, if
		// dragTurnAnglePerPixel were 0.01, dragging 50 pixels right from a start angle of 0 gives
		// 0.5.
		float cameraAngle = cameraAngleAtDragStart + (event.getPoint().x - dragStartPoint.x) * KConfig.dragTurnAnglePerPixel;
		worldPanel.getWorld().cameraman.setCameraAngle(cameraAngle);
		// The vertical offset is subtracted, so dragging upward (negative dy) raises the angle;
		// with the same factor, dy of -20 adds 0.2 to the start angle.
		float verticalAngle = verticalAngleAtDragStart - (event.getPoint().y - dragStartPoint.y) * KConfig.dragTurnAnglePerPixel;
		worldPanel.getWorld().getUser().setVerticalAngle(verticalAngle);
		// Any drag switches to the custom view, which the menu radio items later reflect.
		worldPanel.getWorld().cameraman.setView(Cameraman.View.THIRD_PERSON_CUSTOM);

		// Pointer tracking stays current while dragging, but update() is not called here, so hover
		// feedback waits for the next plain move.
		mouseIn = true;
		lastMousePoint = event.getPoint();
	}

	/**
	 * Play object default action, if it has one, or pop up menu.
	 */
	public void mouseClicked(MouseEvent event) {
		// Posted for every click, before anything else in this method runs.
		desktop.getPostMan().postUserDidSomething();

		mouseIn = true;
		lastMousePoint = event.getPoint();
		// The target is picked afresh from the click point rather than taken from the hover state.
		mouseOnObject = getObjectAtCursor();
		if (mouseOnObject != null) {
			if (mouseOnObject instanceof KObject3D) {
				// first communicate exact clicked object, if applicable
				KObject3D kobject3d = (KObject3D) mouseOnObject;
				// if we click on user lod object, we select the actual user3d object
				if (kobject3d instanceof User3D.UserLodObject) {
					// A click on an avatar's level-of-detail mesh acts on the avatar itself, so
					// selection and menus target the User3D.
					User3D.UserLodObject userLod = (User3D.UserLodObject) kobject3d;
					kobject3d = userLod.user3d;
				} else if (kobject3d instanceof KAnimation) {
					// The first User3D parent of an animation is used; when none is found, the
					// animation object itself stays the target.
					for (Object3D parent : mouseOnObject.getParents()) {
						if (parent != null && parent instanceof User3D) {
							// first user is assumed to be THE user
							kobject3d = (User3D) parent;
							break;
						}
					}
				}
				// Any button other than the left one, middle included, opens the popup.
				if (event.getButton() != MouseEvent.BUTTON1) {
					// right (or middle) click --> popup menu
					Collection<Interaction> actions = null;
					User3D mouseOnUser3d = null;
					// Only avatars produce the user section of the popup; any object still passes
					// its own interactions.
					if (kobject3d instanceof User3D) {
						User3D user3d = (User3D) kobject3d;
						mouseOnUser3d = user3d;
					}
					actions = kobject3d.getActions();
					popup(mouseOnUser3d, actions, event.getX(), event.getY());
				} else {
					// A default action takes precedence over selection, so objects that have one
					// are never selected by a left click.
					if (kobject3d.getDefaultAction() != null) {
						kobject3d.getDefaultAction().act(desktop, worldPanel.getWorld());
					} else {
						// Clicking one's own avatar does nothing unless KConfig allows selecting
						// oneself.
						if (!KConfig.mouseCanSelectSelf &&
								kobject3d instanceof User3D &&
								((User3D) kobject3d).isSameUser(user)) {
							return;
						}
						boolean selectionChanged = false;
						// Control toggles membership of the clicked object; distance is checked
						// only when adding, so a far object can always be removed.
						if (event.isControlDown()) {
							if (selectedObjects.contains(kobject3d)) {
								selectedObjects.remove(kobject3d);
								selectionChanged = true;
							} else if (isCloseEnoughToSelect(kobject3d)) {
								selectedObjects.add(kobject3d);
								selectionChanged = true;
							} else {
								desktop.showMessage(resources.getString("toFarToSelect"), KConfig.showMessagePeriod);
							}
						} else {
							// A plain click with {A, B} selected on A leaves {A}; with only {A}
							// selected it clears the selection; on an unselected A in range it
							// gives {A}; on an unselected far A it shows a message and changes
							// nothing.
							if (selectedObjects.contains(kobject3d)) {
								selectionChanged = true;
								if (selectedObjects.size() != 1) {
									// clear selection, but select clicked object
									selectedObjects.clear();
									selectedObjects.add(kobject3d);
								} else {
									// single object was selected, and we click on it again
									selectedObjects.clear();
								}
							} else if (isCloseEnoughToSelect(kobject3d)) {
								selectedObjects.clear();
								selectedObjects.add(kobject3d);
								selectionChanged = true;
							} else {
								desktop.showMessage(resources.getString("toFarToSelect"), KConfig.showMessagePeriod);
							}
						}
						// Only membership changes are posted; a too-far message alone posts
						// nothing.
						if (selectionChanged) {
							desktop.getPostMan().postSelectionChanged(new Gui.Selection(selectedObjects));
						}
					}
				}
			} else {
				// A picked object that is not a KObject3D is only logged, and no popup appears.
				logger.warning("selection not an KObject3D: {0}", mouseOnObject);
			}
		} else {
			// popup with nothing selected
			if (event.getButton() != MouseEvent.BUTTON1) {
				// A non-left click on empty space opens the popup with only the general items.
				popup(null, null, event.getX(), event.getY());
			}
		}
	}

	/**
	 * Opens the general popup, without a target user or object interactions, at panel coordinates
	 * x and y.
	 */
	public void popup(int x, int y) {
		popup(null, null, x, y);
	}

	/**
	 * Builds a new JPopupMenu on each call, with sections in a fixed order: seized-point releases,
	 * target-user items, object interactions, avatar acts, view/options/friends, clear selection,
	 * logout/exit and cancel. A separator follows each section that was added.
	 */
	private void popup(User3D mouseOnUser3d, Collection<Interaction> actions,
			int x, int y) {
		JPopupMenu popup = new JPopupMenu("karga");
		final User3D user3d = worldPanel.getWorld().getUser();
		// show seized points
		if (!user3d.user.getSeizedPoints().isEmpty()) {
			// One release item per point held by the local user, labelled with the point's release
			// text and looked up by name in the world's seizables.
			for (String pointName : user3d.user.getSeizedPoints()) {
				//FIXME check that seizable is in world, and tell user w/o crash if not found
				final WorldInfo.Seizable seizable =
						worldPanel.getWorld().worldInfo.seizables.get(pointName);
				// The release happens locally first: the point is freed and the avatar plays the
				// release animation and then walks to the release position. Only after that is the
				// server told in the background.
				popup.add(new AbstractAction(seizable.release.getDisplay(KConfig.locale)) {
					public void actionPerformed(ActionEvent event) {
						try {
							// release the point
							user3d.user.releasePoint(seizable.name);
							// play the object's release animation
							user3d.playSequence(new PlaySequence(user3d,
									Arrays.asList(new PlaySequence.Segment [] {
										new PlaySequence.Animate(user3d.avatarInfo.animations.get(
											seizable.release.animation)),
										// then move to the release position
										new PlaySequence.Movement(
											new Util3D.Position(seizable.release.location,
												seizable.release.direction), Util3D.Step.FORWARD)
									}), false));
							// communicate release
							desktop.runInBackground(new Runnable() {
								// The server call runs off the event thread; if it fails, the
								// failure is only logged and the local release stands.
								public void run() {
									try {
										desktop.getConnector().getSession().releasePoint(
												seizable.name);
										logger.info("released {0}", seizable.name);
									} catch (Exception e) {
										logger.warning(e);
									}
								}});
						} catch (Exception e) {
							// If the local release or animation setup throws, the background
							// server call is never scheduled.
							logger.warning(e);
						}
					}
				});
			}
			popup.addSeparator();
		}
		// show user-related main menu items, if applicable
		if (mouseOnUser3d != null) {
			// Captured as final so the anonymous actions below can still use the target after this
			// method returns.
			final User.Human mouseOnUser = mouseOnUser3d.user;
			final boolean isFriend = user.isFriendWith(mouseOnUser.name);
			final boolean hasPendingFriendRequest =
					user.getFriendList().hasPendingRequest(mouseOnUser3d.user.name);

			// create an item to accept the friendship offer
			if (hasPendingFriendRequest) {
				// A pending friendship request is expected only from another user, never from
				// oneself.
				assert !user.isSameUser(mouseOnUser.name);
				popup.add(new AbstractAction(
						resources.getString("ACCEPT_FRIENDSHIP_REQUEST")) {
					public void actionPerformed(ActionEvent e) {
						desktop.runInBackground(new Runnable() {
							public void run() {
								try {
									// Accepting runs in the background; on failure the error is
									// both logged and shown to the user.
									desktop.getConnector().getSession().acceptFriendshipRequest(mouseOnUser.name);
									logger.info("accepted friendship request with {0}",
											mouseOnUser3d.user.name);
								} catch (Exception e) {
									logger.warning(e);
									desktop.showError(e);
								}
							}
						});
					}
				});
				popup.addSeparator();
			}
			// Friends get a different label pattern for the info item, which otherwise behaves the
			// same.
			String infoMenuText = MessageFormat.format(resources.getString(
					(isFriend) ? "USER_INFO_FRIEND_ITEM_PATTERN" : "userInfoPattern"),
					mouseOnUser.name);
			popup.add(new AbstractAction(infoMenuText) {
				public void actionPerformed(ActionEvent event) {
					desktop.showInfoPanel(mouseOnUser);
				}
			});
			// visibility items, if applicable
			if (!mouseOnUser.equals(user)) {
				if (mouseOnUser.isVisibleTo(user)) {
					// Hiding from someone is offered only for visible non-friends; friends never
					// get this item.
					if (!isFriend) {
						String dontSeeMenuText =
								MessageFormat.format(resources.getString("dontSeeUserPattern"),
								mouseOnUser.name);
						popup.add(new AbstractAction(dontSeeMenuText) {
							public void actionPerformed(ActionEvent event) {
								// The local list is updated and announced locally before the
								// change is sent to the server.
								user.beInvisibleTo(mouseOnUser.name, true);
								desktop.getPostMan().postUserChangedVisibilityList(
										user.getVisibleList(), user.getInvisibleList());
								desktop.getConnector().sendMessage(
										new Visibility.OneChangedVisibilityList(user));
							}
						});
					}
				} else {
					logger.warning("{0} is invisible to {1}", mouseOnUser.name, user.name);
				}
				// When the local user is invisible overall, this lets them become visible to this
				// one user, unless that user is already on the visible list.
				if (!user.isVisible() && !user.getVisibleList().contains(mouseOnUser.name)) {
					String beVisibleMenuText =
						MessageFormat.format(resources.getString("BE_VISIBLE_TO_USER_PATTERN"),
								mouseOnUser.name);
					popup.add(new AbstractAction(beVisibleMenuText) {
						public void actionPerformed(ActionEvent event) {
							user.beVisibleTo(mouseOnUser.name, true);
							desktop.getPostMan().postUserChangedVisibilityList(
									user.getVisibleList(), user.getInvisibleList());
							desktop.getConnector().sendMessage(
									new Visibility.OneChangedVisibilityList(user));
						}
					});
				}
				// Suggest item, if applicable
				List<KAction.DoAble> suggestableActions = new ArrayList<KAction.DoAble>();
				// Suggestable actions come from the local user's current node: unary actions are
				// skipped, and all others must suit both users' sexes.
				for (KAction.DoAble doAble : user.getNode().getActions()) {
					switch (doAble.plurality) {
						case UNARY:
							break;
						case BINARY: // fall-through
						case MULTI: // fall-through
						case ALL:
							if (doAble.sexuality.isForSex(user.sex, mouseOnUser.sex)) {
								suggestableActions.add(doAble);
							}
							break;
						default:
							throw new AssertionError("DoAble.plurality: " + doAble.plurality);
					}
				}
				boolean showInviteItem =
						 !user.isGuest() && !user.getPrivateRooms().isEmpty();
				// inviting to rooms is turned off
				showInviteItem = false;
				// A friendship can be suggested only between two non-guests who are neither
				// friends nor have a pending request.
				boolean showFriendItem = !isFriend && !hasPendingFriendRequest
						&& !user.isGuest() && !mouseOnUser3d.user.isGuest();
				// The suggest submenu appears only when it would hold at least one item; it is
				// emptied first because the same JMenu is reused.
				if (showFriendItem || showInviteItem || !suggestableActions.isEmpty()) {
					suggestItem.removeAll();
					popup.add(suggestItem);
					if (showFriendItem) {
						// Once a request has been sent, the item stays visible with the pending
						// text but is disabled.
						boolean isRequested = user.getFriendList().hasFriendshipRequest(
							mouseOnUser3d.user.name);
						String menuText = resources.getString((isRequested) ?
								"SUGGEST_TO_BE_FRIEND_PENDING" : "SUGGEST_TO_BE_FRIEND");
						JMenuItem suggestFriendItem = new JMenuItem(new AbstractAction(menuText) {
							public void actionPerformed(ActionEvent event) {
								desktop.runInBackground(new Runnable() {
									public void run() {
										try {
											desktop.getConnector().getSession().suggestToBeFriend(
												mouseOnUser3d.user.name);
											logger.info("friend suggestion sent for {0}",
												mouseOnUser3d.user.name);
										} catch (Exception e) {
											logger.warning(e);
											desktop.showError(e);
										}
									}
								});
							}});
						suggestFriendItem.setEnabled(!isRequested);
						suggestItem.add(suggestFriendItem);
						// Separators are added only between groups that actually follow, so the
						// submenu never ends with one.
						if (showInviteItem || !suggestableActions.isEmpty()) {
							suggestItem.addSeparator();
						}
					}
					if (showInviteItem) {
						Collection<String> rooms = user.getPrivateRooms();
						// One private room gives a single direct invite item; several rooms give a
						// nested menu labelled by room name.
						if (rooms.size() == 1) {
							String roomName = rooms.iterator().next();
							suggestItem.add(createInviteToRoomItem(
								resources.getString("INVITE_TO_ROOM_ITEM"), roomName,
									mouseOnUser));
							if (!suggestableActions.isEmpty()) {
								suggestItem.addSeparator();
							}
						} else {
							JMenu inviteItem = new JMenu(resources.getString("INVITE_TO_ROOM_ITEM"));
							for (String roomName : rooms) {
								inviteItem.add(createInviteToRoomItem(
										roomName, roomName, mouseOnUser));
							}
							suggestItem.add(inviteItem);
							if (!suggestableActions.isEmpty()) {
								suggestItem.addSeparator();
							}
						}
					}
					for (final KAction.DoAble doAble : suggestableActions) {
						String menuText;
						// Game actions use the game pattern; simple actions and any other type use
						// the simple pattern.
						switch (doAble.type) {
							case SIMPLE:
								menuText = MessageFormat.format(
									resources.getString("SUGGEST_SIMPLE_PATTERN"),
									doAble.getDisplay(KConfig.locale));
								break;
							case GAME:
								menuText = MessageFormat.format(
									resources.getString("SUGGEST_GAME_PATTERN"),
									doAble.getDisplay(KConfig.locale));
								break;
							default:
								menuText = MessageFormat.format(
									resources.getString("SUGGEST_SIMPLE_PATTERN"),
									doAble.getDisplay(KConfig.locale));
								break;
						}
						suggestItem.add(new JMenuItem(new AbstractAction(menuText) {
							public void actionPerformed(ActionEvent event) {
								// Conditions are checked when the item is chosen, not when the
								// menu was built, and in this order; only the first failure is
								// reported. For example, a user who is playing a game and is too
								// far away sees only the playing-game message.
								String errorMessage = null;
								if (errorMessage == null && user.isPlayingGame()) {
									errorMessage = resources.getString("USER_PLAYING_GAME");
								}
								// Distance is measured at click time, so movement after the menu
								// opened counts.
								if (errorMessage == null && !isCloseEnoughToSelect(mouseOnUser3d)) {
									errorMessage = resources.getString("toFarToSuggest");
								}
								if (errorMessage == null && !user.isVisibleTo(mouseOnUser)) {
									errorMessage = MessageFormat.format(
										resources.getString("invisibleToUserPattern"),
										mouseOnUser.name);
								}
								if (errorMessage == null && !doAble.sexuality.isForSex(
										user.sex, mouseOnUser.sex)) {
									errorMessage = resources.getString("notAllowedForSex");
								}
								if (errorMessage == null && mouseOnUser.isBusy()) {
									errorMessage = MessageFormat.format(
										resources.getString("USER_IS_BUSY_PATTERN"),
										mouseOnUser.name);
								}
								if (errorMessage == null && !mouseOnUser.doesWantSuggestion()) {
									errorMessage = MessageFormat.format(
										resources.getString("doesntWantSuggestionPattern"),
										mouseOnUser.name);
								}
								if (errorMessage == null) {
									// The suggestion itself is composed in the desktop's suggest
									// panel with this single target user.
									desktop.showSuggestPanel(doAble, Arrays.asList(mouseOnUser.name));
									logger.fine("suggesting {0}", doAble.name);
								} else {
									desktop.showMessage(errorMessage, KConfig.showMessagePeriod);
								}
							}
						}));
					}
				}
			}
			popup.addSeparator();
		}

		// show top level object interaction items, if applicable
		if (actions != null && !actions.isEmpty()) {
			for (final Interaction interaction : actions) {
				popup.add(new JMenuItem(new AbstractAction(interaction.getDisplay(KConfig.locale)) {
					public void actionPerformed(ActionEvent event) {
						interaction.act(desktop, desktop.getWorldPanel().getWorld());
					}
				}));
			}
			popup.addSeparator();
		}

		// add avatar action items
		//TODO allow user to change keyboard binding for act popup menu items
		if (!user3d.avatarInfo.actions.isEmpty()) {
			actItem.removeAll();
			// The first nine actions, in the map's iteration order, get the keys 1 to 9 as
			// accelerators; with twelve actions, the last three have no key.
			int actionKeyCode = KeyEvent.VK_1;
			for (final AvatarInfo.Action action : user3d.avatarInfo.actions.values()) {
				JMenuItem actionItem = new JMenuItem(new AbstractAction(action.getDisplay(KConfig.locale)) {
					public void actionPerformed(ActionEvent event) {
						// A busy avatar ignores the request silently, and no message is sent.
						if (user3d.isBusy()) {
							return;
						}
						// The animation plays locally first, and the act is then broadcast so
						// other clients can show it.
						user3d.playSequence(new PlaySequence(user3d,
								user3d.avatarInfo.animations.get(action.animation),
									true, action.repeats));
						desktop.getConnector().sendMessage(
								new Act.OneActed(user, action.name));
					}
				});
				if (actionKeyCode <= KeyEvent.VK_9) {
					actionItem.setAccelerator(KeyStroke.getKeyStroke(actionKeyCode, 0));
					actionKeyCode++;
				}
				actItem.add(actionItem);
			}
			popup.add(actItem);
			popup.addSeparator();
		}

		// show LOCAL STATE CHANGING menu items
		popup.add(changeViewItem);
		popup.add(optionsItem);
		// Friends are shown only to non-guests; this check dereferences user on every popup.
		if (!user.isGuest()) {
			popup.add(friendsItem);
		}
		popup.addSeparator();
		// show selection-related items, if applicable
		if (!selectedObjects.isEmpty()) {
			popup.add(clearSelectionItem);
			popup.addSeparator();
		}

		// END SESSION/GAME menu items
		popup.add(logoutItem);
		// Applets get no exit item; an unknown mode trips the assert only when assertions are
		// enabled.
		switch (desktop.mode) {
			case APPLET:
				break;
			case APPLICATION: // fall-through
			case DESKTOP:
				popup.add(exitItem);
				break;
			default:
				assert false : desktop.mode;
		}

		// POINT OF NO RETURN menu item
		popup.addSeparator();
		popup.add(cancelItem);
		// Synced last, just before showing, so the radio items match the camera's current view.
		selectViewInMenu();
		desktop.showPopup(popup, x, y);
	}

	public void mouseEntered(MouseEvent e) {
		mouseIn = true;
		lastMousePoint = e.getPoint();
	}

	public void mouseExited(MouseEvent e) {
		mouseIn = false;
	}

	/**
	 * Pointer motion is the only mouse event that refreshes hover state directly.
	 */
	public void mouseMoved(MouseEvent  e) {
		mouseIn  = true;
		lastMousePoint = e.getPoint();
		update();
	}

	/**
	 * Move camera farther or closer depending on the wheel rotation.
	 */
	public void mouseWheelMoved(MouseWheelEvent event) {
		// A positive rotation moves the camera farther; zero or negative rotation moves it closer.
		worldPanel.getWorld().cameraman.moveCamera(
				(event.getWheelRotation() > 0) ?
					Cameraman.MoveCamera.FARTHER : Cameraman.MoveCamera.CLOSER);
	}

	/**
	 * Set cursor and send mouse move message when mouse on object is
	 * different from previous. When previous is null or vice versa, this is
	 * significant too.
	 */
	void update() {
		// handle when not in world panel
		if (!mouseIn) {
			// Leaving the panel posts a single mouse-over-none, and only if something was hovered
			// before.
			if (mouseOnObject != null) {
				doMouseOverNone();
			}
			mouseOnObject = null;
			return;
		}

		// Re-picks at lastMousePoint, so calls from server events reflect objects that moved under
		// a stationary pointer.
		Object3D objectAtCursor = getObjectAtCursor();
		if (objectAtCursor == null) {
			// handle when no object on cursor
			if (mouseOnObject != null) {
				doMouseOverNone();
			}
			// Re-hovering the same object posts nothing, which keeps the post man from being
			// flooded on every pixel of motion.
			mouseOnObject = null;
		} else if (!objectAtCursor.equals(mouseOnObject)) {
			// handle when new object on cursor
			mouseOnObject = objectAtCursor;
			// first communicate exact object on cursor, if applicable
			if (mouseOnObject instanceof User3D) {
				// Avatar parts are tested before the generic KObject3D case, so a level-of-detail
				// mesh or animation reports its owning user; an animation without a User3D parent
				// posts nothing and leaves the cursor unchanged.
				handleMouseOverUser((User3D) mouseOnObject);
			} else if (mouseOnObject instanceof User3D.UserLodObject) {
				handleMouseOverUser(((User3D.UserLodObject) mouseOnObject).user3d);
			} else if (mouseOnObject instanceof KAnimation) {
				for (Object3D parent : mouseOnObject.getParents()) {
					if (parent != null && parent instanceof User3D) {
						// first user is assumed to be THE user
						handleMouseOverUser((User3D) parent);
						break;
					}
				}
			} else if (mouseOnObject instanceof KObject3D) {
				doMouseOverObject((KObject3D) mouseOnObject);
			} else {
				doMouseOverNone();
			}
		}
	}

	/**
	 * Hovering one's own avatar posts the variant without arguments, so listeners can tell self
	 * from others.
	 */
	private void handleMouseOverUser(User3D user3d) {
		if (user3d.isSameUser(user)) {
			doMouseOverUser();
		} else {
			doMouseOverUser(user3d);
		}
	}

	private void doMouseOverNone() {
		desktop.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		desktop.getPostMan().postMouseOverNone();
	}

	private void doMouseOverUser() {
		desktop.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		desktop.getPostMan().postMouseOverUser();
	}

	private void doMouseOverUser(User3D user3d) {
		desktop.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		desktop.getPostMan().postMouseOverUser(user3d);
	}

	/**
	 * The cursor becomes a hand only when the object offers an interaction or a default action;
	 * otherwise it is left as set before.
	 */
	private void doMouseOverObject(KObject3D kobject3d) {
		if (!kobject3d.getActions().isEmpty() || kobject3d.getDefaultAction() != null) {
			desktop.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		desktop.getPostMan().postMouseOverObject(kobject3d);
	}

	/**
	 * Returns null until the panel has both a world and a frame buffer.
	 */
	private Object3D getObjectAtCursor() {
		UserWorld world = worldPanel.getWorld();
		FrameBuffer frameBuffer = worldPanel.getFrameBuffer();
		if (world == null || frameBuffer == null) {
			return null;
		}
		Point pointInBuffer = worldPanel.getPointInFrameBuffer(lastMousePoint);
		// The panel point is first converted to frame-buffer pixels, then reprojected through the
		// camera into a ray that picks the nearest polygon among visible objects.
		int objectId = Interact2D.getObjectID(Interact2D.pickPolygon(
			world.getVisibilityList(),
			Interact2D.reproject2D3D(world.getCamera(), frameBuffer,
				pointInBuffer.x, pointInBuffer.y)));
		// An id of -1 means no polygon was hit.
		return (objectId == -1) ? null : world.getObject(objectId);
	}

	/**
	 * Clears the selection (posting the change), forgets the hovered object and empties both
	 * rebuilt submenus.
	 */
	public void reset() {
		resetSelection();
		mouseOnObject = null;
		actItem.removeAll();
		suggestItem.removeAll();
	}

	private void resetSelection() {
		selectedObjects.clear();
		desktop.getPostMan().postSelectionChanged(new Gui.Selection(selectedObjects));
	}

	/**
	 * Some user has changed {@link Visibility}; adjust selection if invisible{@link User3D}s are selected.
	 * @see Visibility
	 * @see User3D
	 */
	private void unselectUsersIfInvisible() {
		// The selection change is posted once after the whole pass, however many users were
		// removed.
		boolean changed = false;
		for (Iterator<KObject3D> i = selectedObjects.iterator(); i.hasNext(); ) {
			KObject3D kobject3d = i.next();
			if (kobject3d instanceof User3D) {
				User3D user3d = (User3D) kobject3d;
				if (user3d.user.isInvisibleTo(user)) {
					i.remove();
					changed = true;
				}
			}
		}
		if (changed) {
			desktop.getPostMan().postSelectionChanged(new Gui.Selection(selectedObjects));
		}
	}

	/**
	 * Remove user, if selected.
	 * @param userName user left/exited the world
	 */
	private void unselectUserIfSelected(String userName) {
		// Stops at the first match and posts exactly once when a user is removed.
		for (Iterator<KObject3D> i = selectedObjects.iterator(); i.hasNext(); ) {
			KObject3D kobject3d = i.next();
			if (kobject3d instanceof User3D) {
				User3D user3d = (User3D) kobject3d;
				if (user3d.user.isSameUser(userName)) {
					i.remove();
					desktop.getPostMan().postSelectionChanged(new Gui.Selection(selectedObjects));
					return;
				}
			}
		}
	}

	/**
	 * @see Mail.OneMoveListener
	 */
	public void oneEntered(Move.OneEntered message) {
		// An arriving user may appear under a stationary pointer, so hover is re-evaluated.
		update();
	}

	/**
	 * @see Mail.OneMoveListener
	 */
	public void oneExiting(Move.OneExited message) {
	}

	/**
	 * A user who left the world must not stay selected.
	 */
	public void oneExited(Move.OneExited oneExited) {
		unselectUserIfSelected(oneExited.userName);
	}

	/**
	 * A user on another node is no longer part of this scene.
	 */
	public void oneChangedNode(Move.OneChangedNode oneChangedNode) {
		removeFromSelection(oneChangedNode.user);
	}

	/**
	 * Remove user from selection, because he/she teleported.
	 * @see Mail.OneMoveListener#oneTeleported(raft.karga.net.Move.OneTeleported)
	 */
	public void oneTeleported(Move.OneTeleported oneTeleported) {
		removeFromSelection(oneTeleported.user);
	}

	/**
	 * Unselect if no longer close enough.
	 * Update mouse cursor for distant objects.
	 */
	public void oneMoved(Move.OneMoved oneMoved) {
		// Only the mover's own entry is checked against the distance limit, and a change is posted
		// for each removal.
		for (Iterator<KObject3D> i = selectedObjects.iterator(); i.hasNext(); ) {
			KObject3D kobject3d = i.next();
			if (kobject3d instanceof User3D) {
				User3D user3d = (User3D) kobject3d;
				if (user3d.isSameUser(oneMoved.userName) &&
						!isCloseEnoughToSelect(user3d)) {
					i.remove();
					desktop.getPostMan().postSelectionChanged(new Gui.Selection(selectedObjects));
				}
			}
		}
		// update mouse when moving user is either moving to or exiting from cursor object
		update();
	}

	/**
	 * Unselect <code>user</code> if selected.
	 */
	private void removeFromSelection(User user) {
		// Each match is removed and announced separately.
		for (Iterator<KObject3D> i = selectedObjects.iterator(); i.hasNext(); ) {
			KObject3D kobject3d = i.next();
			if (kobject3d instanceof User3D) {
				User3D user3d = (User3D) kobject3d;
				if (user3d.isSameUser(user)) {
					i.remove();
					desktop.getPostMan().postSelectionChanged(new Gui.Selection(selectedObjects));
				}
			}
		}
	}

	/**
	 * Remove objects from selection that are too far.
	 */
	void doDistanceCheckForSelection() {
		// Applies to every selected object, not just users, and posts after each removal.
		for (Iterator<KObject3D> i = selectedObjects.iterator(); i.hasNext(); ) {
			KObject3D kobject3d = i.next();
			if (!isCloseEnoughToSelect(kobject3d)) {
				i.remove();
				desktop.getPostMan().postSelectionChanged(new Gui.Selection(selectedObjects));
			}
		}
	}

	private boolean isCloseEnoughToSelect(KObject3D kobject3d) {
		UserWorld world = worldPanel.getWorld();
		// Distance is measured in world units from the local user's location to the object's
		// transformed centre.
		float distance = world.getUserLocation().calcSub(kobject3d.getTransformedCenter()).length();
		// Strictly less than oneMeter times unselectDistance; for example, with values 10 and 5
		// the limit is 50, and an object exactly 50 away is out of range.
		return distance < world.worldInfo.oneMeter * KConfig.unselectDistance;
	}

	/**
	 * @see Mail.OneMoveListener
	 */
	public void oneAppeared(Move.OneAppeared message) {
	}

	/**
	 * @see Mail.ConnectionListener
	 */
	public void connectionClosed() {
		// A closed connection leaves nothing valid to select, so the selection is emptied and
		// announced.
		resetSelection();
	}

	/**
	 * @see Mail.ConnectionListener
	 */
	public void login(Login loginMessage) {
		// The assert runs only with assertions enabled; without it, a non-human user makes the
		// cast below throw ClassCastException.
		assert loginMessage.user instanceof User.Human;
		user = (User.Human) loginMessage.user;
	}

	public void logout(Logout message) {
		// Selections are cleared and announced on logout, as on connection loss.
		resetSelection();
	}

	/**
	 * Reset selection; set node.
	 * @see Mail.UserMoveListener
	 */
	public void userEntered(Move.UserEntered message) {
		// Entering the world starts with an empty selection, since earlier picks belong to the
		// previous scene.
		resetSelection();
		node = message.entryNode;
	}

	/**
	 * @see Mail.UserMoveListener
	 */
	public void userAppeared(Move.UserAppeared message) {
	}

	/**
	 * @see Mail.UserMoveListener
	 */
	public void userChangedNode(Move.UserChangedNode message) {
		// Moving to another node drops selections from the old node.
		resetSelection();
		node = message.to;
	}

	/**
	 * @see Mail.UserMoveListener
	 */
	public void userTeleported(Move.UserTeleported message) {
		// Teleporting drops the selection for the same reason as a node change.
		resetSelection();
		node = message.to;
	}

	/**
	 * @see Mail.VisibilityListener
	 */
	public void oneChangingVisibilityList(Visibility.OneChangedVisibilityList message) {
	}

	public void oneChangedVisibility(Visibility.OneChangedVisibility message) {
		// A remote user's visibility change may hide selected users, so the whole selection is
		// rechecked.
		unselectUsersIfInvisible();
	}

	public void oneChangedVisibilityList(Visibility.OneChangedVisibilityList message) {
		unselectUsersIfInvisible();
	}

	/**
	 * Unselect all users when user becomes invisible.
	 */
	public void userChangedVisibility(boolean visible) {
		// Becoming visible can only reveal users, so nothing is removed from the selection.
		if (visible) {
			return;
		}
		boolean changed = false;
		for (Iterator<KObject3D> i = selectedObjects.iterator(); i.hasNext(); ) {
			KObject3D kobject3d = i.next();
			if (kobject3d instanceof User3D) {
				// invisible to everyone
				i.remove();
				changed = true;
			}
		}
		if (changed) {
			desktop.getPostMan().postSelectionChanged(new Gui.Selection(selectedObjects));
		}
	}

	/**
	 * Unselect users that became invisible.
	 */
	public void userChangedVisibilityList(Set<String> visibleList, Set<String> invisibleList) {
		// Both lists are ignored; the check reads each selected user's current visibility instead.
		unselectUsersIfInvisible();
	}

	public String toString() {
		// Shows the hovered object and the current selection, for logging.
		return "Mouse (on: " + mouseOnObject + ", selection: " + selectedObjects + ")";
	}

	/**
	 * Create {@link JMenuItem} to invite <code>mouseOnUser</code> to the room <code>roomName</code>.
	 */
	private JMenuItem createInviteToRoomItem(String menuText, final String roomName, final User mouseOnUser) {
		// Checks run when the item is chosen; the invite action is created even when a check
		// fails, but it is used only when every check passes.
		return new JMenuItem(new AbstractAction(menuText) {
			public void actionPerformed(ActionEvent event) {
				String errorMessage = null;
				if (errorMessage == null && !user.isVisibleTo(mouseOnUser)) {
					errorMessage = MessageFormat.format(
						resources.getString("invisibleToUserPattern"),
						mouseOnUser.name);
				}
				if (errorMessage == null && !mouseOnUser.doesWantSuggestion()) {
					errorMessage = MessageFormat.format(
						resources.getString("doesntWantSuggestionPattern"),
						mouseOnUser.name);
				}
				// create DoAble for SuggestPanel
				KAction.DoAble doAble = user.createInviteRoomAction(roomName);
				if (errorMessage == null) {
					desktop.showSuggestPanel(doAble, Arrays.asList(mouseOnUser.name));
					logger.fine("suggesting {0}", doAble.name);
				} else {
					desktop.showMessage(errorMessage, KConfig.showMessagePeriod);
				}
			}
		});
	}

}
