/*
 * Overrides the default accept-panel strings for the English locale. ResourceBundle.getBundle
 * picks this bundle for English and falls back to RAcceptPanel for any key missing here. Its table
 * currently matches the parent's entry for entry.
 */
package raft.karga.gui.swing.res;

public class RAcceptPanel_en extends RAcceptPanel {
	
	/**
	 * The override is needed because the parent's contents field is private; without it, this
	 * bundle would return the parent's table instead of its own.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}
	
	private static final Object[][] contents = {
		{ACCEPT_BUTTON,					"accept" },
		{REJECT_BUTTON,					"reject" },
		{REQUEST_PAPELS_BUTTON,			"request papels" },
		{CANCEL_BUTTON,					"cancel" },
		{CLOSE_BUTTON,					"close" },
		{SUGGEST_SIMPLE_PATTERN,			"<c=user>{0}</c> suggests <c=user>{1}</c> to <c=warning>{2}</c>" },
		{SUGGEST_GAME_PATTERN,				"<c=user>{0}</c> suggests <c=user>{1}</c> to play <c=warning>{2}</c>" },
		{INVITE_TO_ROOM_PATTERN,			"<c=user>{0}</c> suggests <c=user>{1}</c> to <c=warning>go to private room</c>" },
		{AND,							"and" },
		{TO_YOU,							"you" },
		{ONE_ACCEPTED_PATTERN,			"<c=user>{0}</c> <c=on>accepted</c>" },
		{ONE_REJECTED_PATTERN,			"<c=user>{0}</c> <c=off>rejected</c>" },
		{ONE_LEAVED_PATTERN,				"<c=user>{0}</c> <c=off>went out</c>" },
		{CANCELED,						"<c=off>canceled</c>" },
		{REQUEST_PAPELS_TITLE,			"hey greedy" },
		{REQUEST_PAPELS_LABEL,			"how much papels do you want ?" },
		{INVALID_NUMBER,					"enter a positive number please !" },
		{ONE_ACCEPTED_PAPEL_REQUEST_PATTERN, "<c=user>{0}</c> <c=on>accepted papel request</c>" },
		{ONE_REJECTED_PAPEL_REQUEST_PATTERN, "<c=user>{0}</c> <c=off>rejected papel request</c>" },
	};

}
