package TorteVo;

/**
 * Cursor over the matches of a regex matcher.
 * 
 * 
 */
class MatcherCursor {

	private java.util.regex.Matcher matcher = null;
	
	private int matched_start = 0;
	
	private int matched_end = 0;
	
	private int previous_end = 0;
	
	private boolean matched = false;
	
	private String target = "";
	
	/**
	 * Constructs a new matcher cursor with associated
	 * target string and matcher.
	 * 
	 * @param target
	 * @param matcher
	 */
	public MatcherCursor(String target, java.util.regex.Matcher matcher) {
		this.target = target;
		this.matcher = matcher;
		this.reset();
	}
	
	/**
	 * Returns true if the first match was found on reset.
	 * 
	 * @return
	 */
	public boolean isMatched() {
		return this.matched;
	}
	
	/**
	 * Advances to next match.
	 * 
	 * @return true if match was found, false if not
	 */
	public boolean advance() {
		boolean found = false;
		
		if (this.matcher != null) {
			found = this.matcher.find();
			
			if (found) {
				// previous_end keeps the end of the prior match, so the text between two matches
				// can be found.
				previous_end = this.matched_end;
				
				this.matched_start = this.matcher.start();
				this.matched_end = this.matcher.end();
			}
		}
		
		return found;
	}
	
	/**
	 * Returns the contents of specified captured group.
	 * 
	 * @param i
	 * @return
	 */
	public String group(int i) {
		// Throws if there is no current match or the matcher is null.
		return this.matcher.group(i);
	}
	
	/**
	 * Resets cursor to first position.
	 */
	public void reset() {
		if (this.matcher != null) {
			this.matcher.reset();
		}
		
		this.matched_start = 0;
		this.matched_end = 0;
		this.previous_end = 0;
		
		// reset() also finds the first match, so isMatched() reports whether the target has any
		// match at all.
		this.matched = this.advance();
	}
}
