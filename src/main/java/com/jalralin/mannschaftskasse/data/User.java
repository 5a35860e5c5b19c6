/*
 * A team member's record: name, mail, phone, rank, membership state, group list and a password
 * hash. The setters tell observers about a change through the inherited setChanged/notifyObservers
 * pair. The string setters ignore null and the rank setter ignores an unchanged value, while the
 * group mutators notify on every call. update copies another User's values in without notifying
 * anyone. compareTo orders users by rank first and then by name, ignoring case.
 */
package com.jalralin.mannschaftskasse.data;

import com.jalralin.mannschaftskasse.abstracts.ADataObject;
import com.jalralin.mannschaftskasse.enums.EMembershipState;
import com.jalralin.mannschaftskasse.enums.ERanks;

import java.util.List;
import java.util.Vector;

public class User extends ADataObject<User>
{

	private static final long	serialVersionUID	= -9198533223173475996L;
	private String				mName;
	private String				mMail;
	private String				mPhone;
	/**
	 * The no-arg constructor keeps this MEMBER default, but the full constructors overwrite it
	 * with whatever they are given, null included.
	 */
	private ERanks				mRank				= ERanks.MEMBER;
	private EMembershipState	mMembershipState;
	/**
	 * The list is created once per instance, and the constructors and setGroups copy entries into
	 * it, so later changes to a caller's list do not reach this user.
	 */
	private List<UsersGroup>	mGroups				= new Vector<UsersGroup>();
	private String				mPasswordHash;

	public User() {
		super();
	}

	public User( String _name, String _mail, String _phone, ERanks _rank, List<UsersGroup> _groups,
			String _passwordHash, EMembershipState _state )
	{
		super();
		this.mName = _name;
		this.mMail = _mail;
		this.mPhone = _phone;
		this.mRank = _rank;
		this.mMembershipState = _state;
		if ( _groups != null )
			this.mGroups.addAll( _groups );
		this.mPasswordHash = _passwordHash;
	}

	/**
	 * This constructor sets the hash to the empty string, and update skips empty passwords, so an
	 * update built this way keeps the target's existing hash.
	 */
	public User( int _id, String _name, String _mail, String _phone, ERanks _rank, EMembershipState _state,
			List<UsersGroup> _groups )
	{
		super( _id );
		this.mName = _name;
		this.mMail = _mail;
		this.mPhone = _phone;
		this.mMembershipState = _state;
		this.mRank = _rank;
		if ( _groups != null )
			this.mGroups.addAll( _groups );
		this.mPasswordHash = "";
	}

	/**
	 * Copies the values without any observer notification. A null group list leaves the current
	 * groups as they are, and a null or empty password keeps the current hash.
	 */
	public void update( User _updateData )
	{
		this.mName = _updateData.getName();
		this.mMail = _updateData.getMail();
		this.mPhone = _updateData.getPhone();
		this.mMembershipState = _updateData.getMembershipState();
		this.mRank = _updateData.getRank();

		if ( _updateData.getGroupsPointer() != null ) {
			this.mGroups.clear();
			this.mGroups.addAll( _updateData.getGroupsPointer() );
		}

		if ( _updateData.getPassword() != null && !_updateData.getPassword().isEmpty() )
			this.mPasswordHash = _updateData.getPassword();
	}

	public EMembershipState getMembershipState()
	{
		return this.mMembershipState;
	}

	public String getName()
	{
		return this.mName;
	}

	public void setName( String _name )
	{
		// Null or equal names are ignored, so observers hear only real changes; equals compares
		// content, not identity.
		if ( _name != null && !_name.equals( this.mName ) ) {
			this.mName = _name;
			super.setChanged();
			super.notifyObservers();
		}
	}

	public String getMail()
	{
		return this.mMail;
	}

	public void setMail( String _mail )
	{
		if ( _mail != null && !_mail.equals( this.mMail ) ) {
			this.mMail = _mail;
			super.setChanged();
			super.notifyObservers();
		}
	}

	public String getPhone()
	{
		return this.mPhone;
	}

	public void setPhone( String _Phone )
	{
		if ( _Phone != null && !_Phone.equals( this.mPhone ) ) {
			this.mPhone = _Phone;
			super.setChanged();
			super.notifyObservers();
		}
	}

	public ERanks getRank()
	{
		return this.mRank;
	}

	public void setRank( ERanks _rank )
	{
		// Enum values are compared by identity, and null is accepted as a new rank.
		if ( _rank != this.mRank ) {
			this.mRank = _rank;
			super.setChanged();
			super.notifyObservers();
		}
	}

	/**
	 * Returns the live internal list, so changes made through it bypass observer notification.
	 */
	public List<UsersGroup> getGroupsPointer()
	{
		return this.mGroups;
	}

	public void addGroup( UsersGroup _group )
	{
		this.mGroups.add( _group );
		super.setChanged();
		super.notifyObservers();
	}

	public void removeGroup( UsersGroup _group )
	{
		// Notifies even when nothing changed, for example when removing a group that is not in the
		// list.
		this.mGroups.remove( _group );
		super.setChanged();
		super.notifyObservers();
	}

	public void clearGroups()
	{
		this.mGroups.clear();
		super.setChanged();
		super.notifyObservers();
	}

	public void setGroups( List<UsersGroup> _groups )
	{
		// The list is cleared before addAll, so a null argument throws a NullPointerException
		// after the old groups are already gone.
		this.mGroups.clear();
		this.mGroups.addAll( _groups );

		super.setChanged();
		super.notifyObservers();
	}

	public String getPassword()
	{
		return this.mPasswordHash;
	}

	public void setPassword( String _password )
	{
		// The value is stored unchanged in the hash field; no hashing happens here.
		if ( _password != null && !_password.equals( this.mPasswordHash ) ) {
			this.mPasswordHash = _password;
			super.setChanged();
			super.notifyObservers();
		}
	}

	@Override
	public String toString()
	{
		return this.mName;
	}

	public void addGroups( List<UsersGroup> _groups )
	{
		this.mGroups.addAll( _groups );
		super.setChanged();
		super.notifyObservers();
	}

	@Override
	public int compareTo( User _other )
	{
		// With equal ranks, names are compared in lower case using the default locale, so "anna"
		// sorts before "Bernd" (compared as "anna" and "bernd"). Different ranks are ordered by
		// ERanks.compareRank.
		if ( this.mRank == _other.mRank ) {
			// on equal ranks sort by name ignoring case
			return this.mName.toLowerCase().compareTo( _other.mName.toLowerCase() );
		}

		return this.mRank.compareRank( _other.mRank );
	}

}
