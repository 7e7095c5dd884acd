/*
 * Part of the game server stand-in (not the game's server): suggestions and their papel requests,
 * the actions they start, and roshambo games (the rules are those of raft.karga.core.Games and
 * raft.karga.net.game.Roshambo).
 */
package raft.karga.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import raft.karga.core.Games;
import raft.karga.core.Inventory;
import raft.karga.core.KAction;
import raft.karga.core.Node;
import raft.karga.core.User;
import raft.karga.core.Util;
import raft.karga.net.Act;
import raft.karga.net.Game;
import raft.karga.net.Message;
import raft.karga.net.Papel;
import raft.karga.net.game.Roshambo;

class Actions {
	/** a roshambo game completes when a player has won this many turns */
	static final int ROSHAMBO_COMPLETES_AT = 3;

	private final Karga karga;
	private final List<Suggestion> suggestions = new ArrayList<Suggestion>();
	/** running games by action id */
	private final Map<String, RoshamboGame> games = new HashMap<String, RoshamboGame>();

	Actions(Karga karga) {
		this.karga = karga;
	}

	/** Each partner, in the suggester's node, gets ONE_SUGGESTED with its own Suggested. */
	Act.Suggest suggest(UserSession suggester, KAction.DoAble doAble, Collection<String> partners)
			throws Exception {
		final Node node = suggester.user.getNode();
		for (String partner : partners)
			node.getUser(partner);
		final Suggestion suggestion = new Suggestion(suggester, doAble, partners);
		suggestions.add(suggestion);
		for (Suggested suggested : suggestion.suggesteds) {
			karga.session(suggested.partner).send(new Act.OneSuggested(suggester.user, doAble,
					suggestion.id, suggested.stub, partners));
		}
		return new Act.Suggest(suggestion.id, suggestion.stub);
	}

	/** Before the user leaves its node: its suggestions and actions there end. */
	void leave(UserSession session) {
		final String userName = session.user.name;
		for (Suggestion suggestion : new ArrayList<Suggestion>(suggestions))
			suggestion.left(userName);
		for (KAction action : new ArrayList<KAction>(session.user.getActions())) {
			final RoshamboGame game = games.get(action.actionId);
			if (game != null)
				game.complete(new Roshambo.OneExited(action.actionId, game.other(userName), userName), userName);
			else
				end(action, userName);
		}
	}

	/**
	 * ONE_TIME: SOME_DID to everyone in the node. Otherwise each player gets USER_STARTED_ACTION or
	 * USER_STARTED_GAME (partners without itself) and the others SOME_STARTED.
	 */
	private void startAction(KAction.DoAble doAble, List<UserSession> players) throws Exception {
		final KAction action = doAble.createAction();
		final Node node = players.get(0).user.getNode();
		final List<String> names = new ArrayList<String>();
		for (UserSession player : players)
			names.add(player.user.name);

		if (action.period == KAction.Period.ONE_TIME) {
			final Act.SomeDid someDid = new Act.SomeDid(names, action);
			for (UserSession player : players)
				player.user.didAction(action);
			karga.sendToNode(node, someDid, new ArrayList<String>());
			return;
		}

		final Act.SomeStarted someStarted = new Act.SomeStarted(names, action);
		// roshambo is the one game the client plays
		final RoshamboGame game = action.type == KAction.Type.GAME ? new RoshamboGame(action, names) : null;
		for (UserSession player : players)
			player.user.startAction(action);
		if (game != null) {
			games.put(action.actionId, game);
			for (UserSession player : players) {
				player.send(new Act.UserStartedGame(action, game.players.get(player.user.name).stub,
						game.owner, others(names, player.user.name), new Roshambo.Options(ROSHAMBO_COMPLETES_AT)));
			}
		} else {
			for (UserSession player : players)
				player.send(new Act.UserStartedAction(action, others(names, player.user.name)));
		}
		karga.sendToNode(node, someStarted, names);
	}

	/** ACTION_ENDED to its players (but the one leaving), SOME_STOPPED to the others in the node. */
	private void end(KAction action, String leaving) {
		final List<User> users = new ArrayList<User>(action.getUsers());
		final List<String> names = new ArrayList<String>();
		for (User user : users)
			names.add(user.name);
		final Node node = users.get(0).getNode();
		final byte[] actionEnded = Connector.frame(new Act.ActionEnded(action));
		for (String name : names) {
			if (!name.equals(leaving))
				karga.session(name).send(actionEnded);
		}
		karga.sendToNode(node, new Act.SomeStopped(names, action), names);
		for (User user : users)
			user.stopAction(action.actionId);
		final RoshamboGame game = games.remove(action.actionId);
		if (game != null) {
			for (Player player : game.players.values())
				Karga.unexport(player);
		}
	}

	private static List<String> others(List<String> names, String userName) {
		final List<String> others = new ArrayList<String>(names);
		others.remove(userName);
		return others;
	}

	/** The suggester's side of a suggestion. */
	class Suggestion implements Act.Suggestion {
		final String id = karga.nextId("suggestion");
		final UserSession suggester;
		final KAction.DoAble doAble;
		final Set<String> partners;
		final Set<String> accepted = new LinkedHashSet<String>();
		final Set<String> rejected = new LinkedHashSet<String>();
		/** users that already got SUGGESTION_DONE, or left */
		final Set<String> done = new LinkedHashSet<String>();
		final List<Suggested> suggesteds = new ArrayList<Suggested>();
		final List<PapelRequest> papelRequests = new ArrayList<PapelRequest>();
		final Act.Suggestion stub;
		boolean over = false;

		Suggestion(UserSession suggester, KAction.DoAble doAble, Collection<String> partners)
				throws Exception {
			this.suggester = suggester;
			this.doAble = doAble;
			this.partners = new LinkedHashSet<String>(partners);
			for (String partner : this.partners)
				suggesteds.add(new Suggested(this, partner));
			this.stub = Karga.export(this);
		}

		public void start() throws Exception {
			synchronized (karga) {
				checkOpen();
				if (accepted.isEmpty())
					throw new IllegalStateException("no one accepted " + id);
				startAccepted();
			}
		}

		public void cancel() throws Exception {
			synchronized (karga) {
				checkOpen();
				finish(Act.SuggestionDone.Reason.CANCELED);
			}
		}

		void checkOpen() {
			if (over)
				throw new IllegalStateException("suggestion is over: " + id);
		}

		/** To the suggester and the partners, but the named one. */
		void sendToOthers(String userName, Message message) {
			for (String name : all()) {
				if (!name.equals(userName) && !done.contains(name))
					karga.session(name).send(message);
			}
		}

		List<String> all() {
			final List<String> all = new ArrayList<String>();
			all.add(suggester.user.name);
			all.addAll(partners);
			return all;
		}

		void accept(String partner) throws Exception {
			checkOpen();
			rejected.remove(partner);
			accepted.add(partner);
			sendToOthers(partner, new Act.OneAcceptedSuggestion(partner, id));
			if (accepted.containsAll(partners))
				startAccepted();
		}

		void reject(String partner) {
			checkOpen();
			accepted.remove(partner);
			rejected.add(partner);
			sendToOthers(partner, new Act.OneRejectedSuggestion(partner, id));
			karga.session(partner).send(new Act.SuggestionDone(id, Act.SuggestionDone.Reason.CANCELED));
			done.add(partner);
			if (rejected.containsAll(partners))
				finish(Act.SuggestionDone.Reason.CANCELED);
		}

		/** The user leaves the node: a leaving partner counts as rejecting, a leaving suggester cancels. */
		void left(String userName) {
			if (suggester.user.isSameUser(userName)) {
				done.add(userName);
				finish(Act.SuggestionDone.Reason.CANCELED);
			} else if (partners.contains(userName)) {
				accepted.remove(userName);
				rejected.add(userName);
				done.add(userName);
				if (rejected.containsAll(partners))
					finish(Act.SuggestionDone.Reason.CANCELED);
			}
		}

		private void startAccepted() throws Exception {
			final List<UserSession> players = new ArrayList<UserSession>();
			players.add(suggester);
			for (String partner : partners) {
				if (accepted.contains(partner))
					players.add(karga.session(partner));
			}
			finish(Act.SuggestionDone.Reason.STARTED);
			if (doAble.type == KAction.Type.TELEPORT_TO_ROOM) {
				// the partners go to the suggester's private copy of the room's node
				final Node room = suggester.user.getNode().getRegion().createPrivateNode(doAble.name, suggester.user);
				for (UserSession player : players.subList(1, players.size())) {
					player.send(player.teleport(room, null, player.user.getInfo3D().getPosition()));
				}
			} else {
				startAction(doAble, players);
			}
		}

		private void finish(Act.SuggestionDone.Reason reason) {
			over = true;
			suggestions.remove(this);
			sendToOthers(null, new Act.SuggestionDone(id, reason));
			Karga.unexport(this);
			for (Suggested suggested : suggesteds)
				Karga.unexport(suggested);
			for (PapelRequest papelRequest : papelRequests)
				Karga.unexport(papelRequest);
		}
	}

	/** One partner's side of a suggestion. */
	class Suggested implements Act.Suggested {
		final Suggestion suggestion;
		final String partner;
		final Act.Suggested stub;

		Suggested(Suggestion suggestion, String partner) throws Exception {
			this.suggestion = suggestion;
			this.partner = partner;
			this.stub = Karga.export(this);
		}

		public void accept() throws Exception {
			synchronized (karga) {
				suggestion.accept(partner);
			}
		}

		public void reject() throws Exception {
			synchronized (karga) {
				suggestion.reject(partner);
			}
		}

		/** The suggester gets ONE_REQUESTED_PAPEL; paying counts as this partner's accept. */
		public String requestPapel(int papels) throws Exception {
			synchronized (karga) {
				suggestion.checkOpen();
				final PapelRequest papelRequest = new PapelRequest(suggestion, partner, papels);
				suggestion.papelRequests.add(papelRequest);
				suggestion.suggester.send(new Papel.OneRequestedPapel(Papel.RequestFor.SUGGESTION,
						papelRequest.id, suggestion.id, partner, suggestion.suggester.user.name,
						papelRequest.stub, papels));
				return papelRequest.id;
			}
		}
	}

	/** A partner's request for papels, answered by the suggester. */
	class PapelRequest implements Papel.PapelRequested {
		final String id = karga.nextId("papel");
		final Suggestion suggestion;
		final String partner;
		final int papels;
		final Papel.PapelRequested stub;
		boolean answered = false;

		PapelRequest(Suggestion suggestion, String partner, int papels) throws Exception {
			this.suggestion = suggestion;
			this.partner = partner;
			this.papels = papels;
			this.stub = Karga.export(this);
		}

		private void answer() {
			suggestion.checkOpen();
			if (answered || suggestion.done.contains(partner))
				throw new IllegalStateException("papel request is over: " + id);
			answered = true;
		}

		public void accept() throws Exception {
			synchronized (karga) {
				final UserSession payer = suggestion.suggester;
				final UserSession payee = karga.session(partner);
				final Inventory from = payer.user.getInventory();
				final Inventory to = payee.user.getInventory();
				if (from.getWealth() < papels)
					throw new Util.NoEnoughWealthException(papels, from.getWealth());
				answer();
				final long oldFrom = from.getWealth(), oldTo = to.getWealth();
				from.setWealth(oldFrom - papels);
				to.setWealth(oldTo + papels);
				payer.send(new Papel.WealthChanged(payer.user.name, oldFrom, from.getWealth()));
				payee.send(new Papel.WealthChanged(partner, oldTo, to.getWealth()));
				payee.send(new Papel.OneAcceptedPapelRequest(id, payer.user.name, suggestion.id));
				suggestion.accept(partner);
			}
		}

		public void reject() throws Exception {
			synchronized (karga) {
				answer();
				karga.session(partner).send(new Papel.OneRejectedPapelRequest(id, suggestion.suggester.user.name, suggestion.id));
			}
		}
	}

	/** A two player roshambo game, the suggester being its owner. */
	class RoshamboGame {
		final KAction action;
		final String owner, partner;
		final Games.TurnHolder<Roshambo.Move> turns;
		final Games.ScoreTable scores;
		final Map<String, Player> players = new HashMap<String, Player>();

		RoshamboGame(KAction action, List<String> names) throws Exception {
			if (names.size() != 2)
				throw new IllegalArgumentException("roshambo needs two players: " + names);
			this.action = action;
			this.owner = names.get(0);
			this.partner = names.get(1);
			turns = new Games.TurnHolder<Roshambo.Move>(names, Games.TurnHolder.ARBITRARY_TURN);
			scores = new Games.ScoreTable(names, ROSHAMBO_COMPLETES_AT);
			for (String name : names)
				players.put(name, new Player(this, name));
		}

		String other(String player) {
			return owner.equals(player) ? partner : owner;
		}

		void checkRunning() {
			if (games.get(action.actionId) != this)
				throw new IllegalStateException("game is over: " + action.actionId);
		}

		/** When both moved: TURN_COMPLETED to both, and at the last win GAME_COMPLETED. */
		void move(String player, Roshambo.Move move) throws Exception {
			checkRunning();
			if (!turns.makeMove(player, move))
				return;
			final Roshambo.Move ownerMove = turns.getMove(owner);
			final Roshambo.Move partnerMove = turns.getMove(partner);
			turns.newTurn();
			String winner = null;
			boolean completed = false;
			switch (ownerMove.score(partnerMove)) {
				case WIN:
					winner = owner;
					completed = scores.addToScore(owner);
					break;
				case LOST:
					winner = partner;
					completed = scores.addToScore(partner);
					break;
				default:
					break;
			}
			final Roshambo.TurnCompleted turnCompleted = new Roshambo.TurnCompleted(action.actionId,
					ownerMove, partnerMove, scores.getScore(owner), scores.getScore(partner));
			karga.session(owner).send(turnCompleted);
			karga.session(partner).send(turnCompleted);
			if (completed)
				complete(new Roshambo.GameEnded(action.actionId, winner), null);
		}

		/** GAME_COMPLETED to the players (but the one leaving), then the action ends. */
		void complete(Game.GameCompleted gameCompleted, String leaving) {
			for (String name : players.keySet()) {
				if (!name.equals(leaving))
					karga.session(name).send(gameCompleted);
			}
			end(action, leaving);
		}
	}

	/** A player's remote handle of its game. */
	class Player implements Roshambo.Player {
		final RoshamboGame game;
		final String name;
		final Roshambo.Player stub;

		Player(RoshamboGame game, String name) throws Exception {
			this.game = game;
			this.name = name;
			this.stub = Karga.export(this);
		}

		public void makeMove(Roshambo.Move move) throws Exception {
			synchronized (karga) {
				game.move(name, move);
			}
		}

		public void resign() throws Exception {
			synchronized (karga) {
				game.checkRunning();
				game.complete(new Roshambo.OneResigned(game.action.actionId, game.other(name), name), null);
			}
		}
	}
}
