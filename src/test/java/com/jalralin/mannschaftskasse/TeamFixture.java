package com.jalralin.mannschaftskasse;

import com.jalralin.mannschaftskasse.enums.ERanks;

import org.json.JSONArray;
import org.json.JSONObject;

/** A team on the stand-in with its admin, and the stand-in calls that tests make as that admin. */
public final class TeamFixture {

	public final int mAdmin, mTeam;
	public final String mAdminEmail;

	/** A new account "Anna" that is admin of a new team of this name. */
	public TeamFixture(String _teamName) throws Exception {
		this("Anna", _teamName);
	}

	public TeamFixture(String _adminName, String _teamName) throws Exception {
		mAdminEmail = AppFlow.email(_adminName);
		mAdmin = AppFlow.register(_adminName, mAdminEmail);
		mTeam = AppFlow.createTeam(mAdmin, _teamName);
	}

	/** A further member of the team with the rank; returns the id. */
	public int member(String _email, String _name, ERanks _rank) throws Exception {
		int id = AppFlow.register(_name, _email);
		AppFlow.join(mTeam, mAdmin, id, _rank);
		return id;
	}

	/** A call to the stand-in as the admin. */
	public JSONObject admin(String _action, Object... _params) throws Exception {
		Object[] all = new Object[_params.length + 6];
		System.arraycopy(new Object[] {"userId", mAdmin, "password", AppFlow.sha1(AppFlow.PASSWORD), "teamId", mTeam}, 0, all, 0, 6);
		System.arraycopy(_params, 0, all, 6, _params.length);
		return new JSONObject(AppFlow.call(_action, all));
	}

	/** Adds an unpaid defrayal for the members on the stand-in; returns its id. */
	public int defrayal(String _name, double _amount, int... _users) throws Exception {
		Object[] params = new Object[8 + 2 * _users.length];
		System.arraycopy(new Object[] {"date_created", "2026-02-02 10:00:00", "date_due", "2026-02-09 10:00:00", "name", _name, "amount", _amount}, 0, params, 0, 8);
		for (int i = 0; i < _users.length; i++) {
			params[8 + 2 * i] = "user[]";
			params[9 + 2 * i] = _users[i] + "-";
		}
		return admin("Defrayals/addDefrayal", params).getInt("id");
	}

	/** Adds an entry to the team cash on the stand-in. */
	public void teamdefrayal(String _title, double _amount, String _date) throws Exception {
		admin("Teamdefrayals/addTeamdefrayal", "title", _title, "description", "", "amount", _amount, "date", _date);
	}

	/** The defrayal on the stand-in, or null. */
	public JSONObject stored(int _id) throws Exception {
		JSONArray all = admin("Defrayals/getDefrayals").getJSONArray("Defrayal");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getJSONObject("Defrayal").getInt("id") == _id) return all.getJSONObject(i);
		}
		return null;
	}

	/** The defrayal's members on the stand-in, as "id:paid" with paid true or false, by id. */
	public String members(int _id) throws Exception {
		java.util.TreeMap<Integer, String> res = new java.util.TreeMap<>();
		JSONArray m = stored(_id).getJSONArray("DefrayalMembership");
		for (int j = 0; j < m.length(); j++) res.put(m.getJSONObject(j).getInt("user_id"), m.getJSONObject(j).getInt("user_id") + ":" + !m.getJSONObject(j).isNull("date_completed"));
		return String.join(" ", res.values());
	}
}
