#!/usr/bin/env python3
"""Writes the game's course and golfer files: the jar's into src/main/resources, and those of the
content that is downloaded into stubs/content, where the stand-in content server serves them.

Run from the project folder: python3 tools/make_content.py
"""
import math
import os
import struct

UNIT = 16          # model units per yard
CELL = 4           # yards per grid cell
WIDTH = 200        # yards across the grid

# Surfaces as HoleScene.checkLie reads them.
WATER, FAIRWAY, GREEN, ROUGH, BUNKER, OUT, FAIRWAY_BUNKER, TEE, TREES, DEEP_ROUGH = range(10)

COURSES = [
    # name, prefix, jar or server, pars, distances
    ("Pebble Beach", "peb", "jar",
     [4, 5, 4, 4, 3, 5, 3, 4, 4, 4, 4, 3, 4, 4, 4, 4, 3, 5],
     [380, 502, 390, 331, 195, 513, 106, 428, 505, 446, 390, 202, 445, 580, 397, 403, 178, 543]),
    ("Harbour Links", "hbr", "server",
     [4, 4, 3, 5, 4, 4, 3, 5, 4, 4, 3, 4, 5, 4, 4, 3, 4, 5],
     [410, 365, 170, 520, 395, 420, 150, 545, 400, 385, 185, 430, 510, 360, 415, 160, 440, 530]),
    ("Desert Springs", "dsp", "server",
     [4, 3, 5, 4, 4, 3, 4, 5, 4, 4, 4, 3, 5, 4, 3, 4, 4, 5],
     [400, 175, 530, 370, 425, 190, 405, 515, 390, 380, 435, 165, 525, 410, 200, 395, 420, 560]),
]

# Golfers: name, jar or server, then frame count, hold frame, hit frame, hold time in ms and
# power in percent of the club ranges.
GOLFERS = [
    ("Tour Pro", "jar", 9, 4, 6, 500, 100),
    ("Club Champ", "server", 9, 4, 6, 560, 94),
    ("Long Hitter", "server", 9, 4, 6, 460, 108),
]

# Per tour round: type (2: preset strokes), preset strokes of its three holes, and the match
# opponent's bounds over or under par.
HOLE_MODES = [0, 0, 2, 0]
PRESET_STROKES = [[0, 0, 0], [0, 0, 0], [1, 1, 2], [0, 0, 0]]
LOW_MARGINS = [-2, -2, -2, -2]
HIGH_MARGINS = [2, 2, 2, 2]


BAND, CIRCLE, RECT, HILL = range(4)


def hole(number, par, length):
    """One hole: tee near the bottom of its grid, cup length yards away, a little off centre."""
    offset = [0, -20, 15, 25, -15, 10][number % 6]
    tee = (WIDTH // 2, 20)
    # the cup is placed to a sixteenth of a yard, no nearer than the hole's length
    cup = (WIDTH // 2 + offset, 20 + math.ceil(math.sqrt(length * length - offset * offset) * UNIT) / UNIT)
    columns = WIDTH // CELL
    rows = int(cup[1] + 40) // CELL
    lerp = lambda t: (tee[0] + (cup[0] - tee[0]) * t, tee[1] + (cup[1] - tee[1]) * t)
    features = [
        (BAND, DEEP_ROUGH, tee + cup + (60,)),
        (BAND, ROUGH, tee + cup + (30,)),
    ]
    if number % 3 == 0:
        features += [(CIRCLE, TREES, lerp(0.5)[0] - 50, lerp(0.5)[1], 12),
                     (CIRCLE, TREES, lerp(0.7)[0] + 50, lerp(0.7)[1], 12)]
    features += [(RECT, OUT, 0, 0, 12, rows * CELL), (RECT, OUT, WIDTH - 12, 0, WIDTH, rows * CELL),
                 (BAND, FAIRWAY, lerp(30 / length) + lerp(1 - 10 / length) + (18,))]
    if par >= 4:
        features.append((CIRCLE, FAIRWAY_BUNKER, lerp(230 / length)[0] + 16, lerp(230 / length)[1], 7))
    if number % 4 == 1:
        features.append((CIRCLE, WATER, lerp(0.6)[0] - 28, lerp(0.6)[1], 12))
    features += [(CIRCLE, BUNKER, cup[0] + 17, cup[1] - 8, 6), (CIRCLE, GREEN, cup[0], cup[1], 14),
                 (RECT, TEE, tee[0] - 6, tee[1] - 6, tee[0] + 6, tee[1] + 6),
                 (HILL, ROUGH, lerp(0.4)[0] + 30, lerp(0.4)[1], 40, 3)]
    data = struct.pack(">hhh", tee[0] * UNIT, 0, tee[1] * UNIT)
    data += struct.pack(">hhh", cup[0] * UNIT, 0, round(cup[1] * UNIT))
    data += struct.pack(">hhh", (tee[0] + cup[0]) // 2 * UNIT, 0, int((tee[1] + cup[1]) / 2) * UNIT)
    data += struct.pack(">hhhBhhBB", 0, 0, 0, CELL * UNIT, columns, rows, OUT, len(features))
    for kind, surface, *values in features:
        if isinstance(values[0], tuple):
            values = list(values[0])
        values = [int(round(v * UNIT)) for v in values] + [0] * (5 - len(values))
        data += struct.pack(">bb5h", kind, surface, *values)
    return data


def tip(number, par, length):
    text = "Hole %d, par %d, %d yards. " % (number, par, length)
    if number % 4 == 1:
        text += "Water waits on the left of the landing area. "
    if number % 3 == 0:
        text += "Trees line both sides beyond the rough. "
    text += "A bunker guards the right side of the green."
    encoded = text.encode("utf-8")
    return struct.pack(">H", len(encoded)) + encoded


def write(folder, name, data):
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, name), "wb") as f:
        f.write(data)


def main():
    here = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
    folders = {"jar": os.path.join(here, "src", "main", "resources"),
               "server": os.path.join(here, "stubs", "content")}
    for name, prefix, where, pars, lengths in COURSES:
        folder = folders[where]
        info = bytes(HOLE_MODES) + bytes(sum(PRESET_STROKES, []))
        info += struct.pack(">4b", *LOW_MARGINS) + struct.pack(">4b", *HIGH_MARGINS)
        course = prefix.encode() + bytes(pars) + struct.pack(">18h", *lengths) + info
        file = name.lower().replace(" ", "_") + ".crs"
        write(folder, "peb.crs" if prefix == "peb" else file, course)
        if prefix == "peb":
            write(folder, "peb2.crs", course)
        for number in range(1, 19):
            write(folder, "%s%02d.bin" % (prefix, number), hole(number, pars[number - 1], lengths[number - 1]))
            write(folder, "%s-tip%02d_en.bin" % (prefix, number), tip(number, pars[number - 1], lengths[number - 1]))
    for name, where, frames, hold, hit, hold_time, power in GOLFERS:
        data = struct.pack(">BBBhB", frames, hold, hit, hold_time, power)
        write(folders[where], name.lower().replace(" ", "_") + ".grs", data)


if __name__ == "__main__":
    main()
