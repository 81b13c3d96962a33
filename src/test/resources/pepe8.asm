; PEPE-8 test program: counts down from N, then stores 'A' + N
N       EQU 3
RESULT  EQU 20h
        LD N            ; A = 3
        ST [RESULT]     ; M[20h] = 3
LOOP:   SUB 1
        JZ DONE
        JMP LOOP
DONE:   LD 'A'
        ADD [RESULT]    ; A = 41h + 3
        ST [21h]        ; M[21h] = 44h
HALT:   JMP HALT
