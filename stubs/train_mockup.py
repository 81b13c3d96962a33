#!/usr/bin/env python3
"""Stand-in for the physical train mock-up (the AVR "Maquete" remote-interface application on a serial line).

It opens a pseudo-terminal, prints its path and answers there the protocol that modules.train.MockupController
speaks (one line per command, "<Command>: <result>" per reply). It keeps the state of the mock-up's key pad, push
buttons, toggle buttons and speed knobs, prints what the program writes (LCD, LEDs, lights, switches, trains) and
sends a sensor event ("AVRs_Avisos_ComboioDetectado: <group> <index> <train> <part>") when one of its trains, which
run on a loop of 6 sensors (group 0), passes a sensor: the front (part 0), then the rear (part 1).

Start it with: python3 stubs/train_mockup.py
and start the simulator with -Dgnu.io.rxtx.SerialPorts=<the printed path>; in the train track's window type the
path in "Port" and choose a mock-up interface.
Lines typed here change the inputs of the mock-up:
  keypad <n>   (bits 0-15: keys 0-F, bits 16-20: direction keys)
  buttons <n> | toggles <n> | knob <0|1> <-3..3> | event <group> <index> <train> <part>
"""
import os, pty, select, sys, threading, time, tty

SENSORS = 6
master, slave = pty.openpty()
tty.setraw(slave)
lock = threading.Lock()
state = {'keypad': 0, 'buttons': 0, 'toggles': 0, 'knobs': [8, 8]}
trains = {}		# train (1-based) -> [speed, sensor reached, time of the next sensor]
lcd = ['', '']


def send(line):
	with lock:
		os.write(master, (line + '\n').encode())


def event(group, index, train, part):
	send('AVRs_Avisos_ComboioDetectado: %d %d %d %d' % (group, index, train, part))


def answer(line):
	words = line.split(' ')
	command, args = words[0], words[1:]
	result = '0'
	if command == 'Ping':
		result = 'Pong'
	elif command == 'Aplicacoes_InterfaceRemota_Abre':
		result = 'OK'
	elif command == 'Aplicacoes_InterfaceRemota_InsereChar':
		lcd[int(args[0])] += line.split(' ', 2)[2] if len(words) > 2 else ' '
		print('LCD %s: %s' % (args[0], lcd[int(args[0])]))
	elif command == 'Aplicacoes_InterfaceRemota_LeTeclado':
		result = str(state['keypad'])
	elif command == 'AVRs_Pinos_LeBotoes':
		result = str(state['buttons'])
	elif command == 'AVRs_Pinos_LeAlavancas':
		result = str(state['toggles'])
	elif command == 'AVRs_Pinos_LeRotativo':
		result = str(state['knobs'][int(args[0])])
	elif command == 'AVRs_Pinos_EscreveLEDs':
		print('LEDs: %s' % format(int(args[0]), '08b'))
	elif command == 'AVRs_Pinos_Grupos_ConfiguraPino':
		print('group %s pin %s: %s (%s ms)' % tuple(args))
	elif command == 'AVRs_Comboios_ConfiguraVelocidade':
		set_speed(int(args[0]), int(args[1]))
	elif command == 'AVRs_Comboios_ParagemEmergencia':
		set_speed(int(args[0]), 0)
	elif command == 'AVRs_Comboios_ParagemEmergenciaGlobal':
		for train in list(trains):
			set_speed(train, 0)
	elif command == 'AVRs_Comboios_ConfiguraFuncoes':
		print('train %s light %s' % (args[0], 'on' if args[1] == '16' else 'off'))
	send(command + ': ' + result)


def set_speed(train, speed):
	print('train %d speed %d' % (train, speed))
	old = trains.get(train, [0, 0, 0])
	trains[train] = [speed, old[1], time.time() + 28.0 / max(abs(speed), 1)]


def run_trains():
	while True:
		time.sleep(0.1)
		for train, (speed, sensor, when) in list(trains.items()):
			if speed != 0 and time.time() >= when:
				sensor = (sensor + (1 if speed > 0 else -1)) % SENSORS
				event(0, sensor, train, 0)
				event(0, sensor, train, 1)
				trains[train] = [speed, sensor, time.time() + 28.0 / abs(speed)]


def read_console():
	for line in sys.stdin:
		words = line.split()
		if len(words) >= 2 and words[0] in ('keypad', 'buttons', 'toggles'):
			state[words[0]] = int(words[1], 0)
		elif len(words) == 3 and words[0] == 'knob':
			state['knobs'][int(words[1])] = 1 << (int(words[2]) + 3)
		elif len(words) == 5 and words[0] == 'event':
			event(*map(int, words[1:]))


print(os.ttyname(slave), flush=True)
threading.Thread(target=run_trains, daemon=True).start()
threading.Thread(target=read_console, daemon=True).start()
buffer = b''
while True:
	select.select([master], [], [])
	buffer += os.read(master, 1024)
	while b'\n' in buffer:
		line, buffer = buffer.split(b'\n', 1)
		line = line.decode(errors='replace').strip('\r')
		if line:
			answer(line)
	sys.stdout.flush()
