/*
 * Holds the appointment list and passes change notices on to its own observers. It notifies when
 * an appointment is added or removed, and when any watched appointment reports a change. The list
 * is returned by reference, and clear empties it without notifying.
 */
package com.jalralin.mannschaftskasse.manager;

import com.jalralin.mannschaftskasse.data.Appointment;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class AppointmentManager extends Observable implements Observer {

	private List<Appointment> mAppointments;

	public AppointmentManager()
	{
		mAppointments = new Vector<Appointment>();
	}

	public List<Appointment> getAppointmentListPointer()
	{
		return mAppointments;
	}

	public void addAppointment(Appointment _app)
	{
		mAppointments.add(_app);
		// Registering here means later edits to this appointment reach this manager's observers
		// through update.
		_app.addObserver(this);
		setChanged();
		notifyObservers();
	}

	public void removeAppointment(Appointment _appointment)
	{
		mAppointments.remove(_appointment);
		super.setChanged();
		super.notifyObservers();
	}

	@Override
	public void update(Observable observable, Object data)
	{
		super.setChanged();
		super.notifyObservers();
	}

	public void clear()
	{
		mAppointments.clear();
	}

}
